/*
 * Static shortcuts that build each kind of mapping from a target model, a JSON key, accessor names
 * and a value type, so that a model's getJsonMapping can list them in one place.
 */
package com.json.mapping;

/** Static functions to create mapping
 *
 */
public class MappingFactory {
    private static final String TAG = MappingFactory.class.getSimpleName();

    /**
     * Accessor names come from fieldName; the target's matching public setter and getter must
     * exist, or an AppException is thrown.
     */
    static public FieldMapping createField(Object target, String jsonFieldname, String fieldName, Class<?> fieldType) throws com.d.d.AppException {
        return new FieldMapping(target, jsonFieldname, fieldName, fieldType);
    }

    /**
     * Takes explicit accessor names, for properties whose methods do not follow the set/get naming
     * of fieldName; func is the setter.
     */
    static public FieldMapping createAccessorField(Object target, String jsonFieldname, String fieldName, String func, String getFunc, Class<?> fieldType) throws com.d.d.AppException {
        return new FieldMapping(target, jsonFieldname, fieldName, func, getFunc, fieldType);
    }

    /**
     * The getter is required and the setter optional; each child is made with childType's
     * no-argument constructor.
     */
    static public ChildMapping createChildList(Object target, String jsonFieldName, String setChildFunc, String getChildArrayFunc, Class<?> childType) throws com.d.d.AppException {
        return new ChildMapping(target, jsonFieldName, setChildFunc, getChildArrayFunc, childType);
    }

    /**
     * Works as createChildList, but the factory creates each child from its JSON object instead.
     */
    static public ChildMapping createChildListWithFactory(Object target, String jsonFieldName, String setChildFunc, String getChildArrayFunc, Class<?> childType, ChildFactory factory) throws com.d.d.AppException  {
        return new ChildMapping(target, jsonFieldName, setChildFunc, getChildArrayFunc, childType, factory);
    }

    static public JsonChildMapField createChildMapWithFactory(Object target, String jsonFieldname, String getterName, Class<?> fieldType, ChildFactory factory) throws com.d.d.AppException {
        return new JsonChildMapField(target, jsonFieldname, getterName, fieldType, factory);
    }

    /**
     * Unlike the other factories, this one declares no checked AppException.
     */
    static public JsonCollectionField createCollectionField(Object target, String jsonFieldname, String getterName, Class<?> fieldType) {
        return new JsonCollectionField(target, jsonFieldname, getterName, fieldType);
    }

    static public JsonMapField createMapField(Object target, String jsonFieldname, String getterName, Class<?> fieldType) throws com.d.d.AppException {
        return new JsonMapField(target, jsonFieldname, getterName, fieldType);
    }

    static public JsonChildMapField createChildMap(Object target, String jsonFieldname, String getterName, Class<?> fieldType) throws com.d.d.AppException {
        return new JsonChildMapField(target, jsonFieldname, getterName, fieldType);
    }
}
