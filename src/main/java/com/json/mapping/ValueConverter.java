package com.json.mapping;

import com.d.d.AppException;

/** Interface used to convert to/from JSON data to internal representation
 *
 */
public interface ValueConverter {

    /** Convert the source value from a non JSON representation to a JSON representation.
     * @param in Source object to be converted to JSON representation
     * @return JSONRepresentation of source object
     * @throws AppException
     */
    Object convertToJson(Object in) throws AppException;

    /** Convert the JSON value from JSON representation to internal representation
     * @param in Source object to be converted from JSON representation
     * @return internal representation of source object
     * @throws AppException
     */
    Object convertFromJson(Object in) throws AppException;
}
