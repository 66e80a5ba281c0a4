/*
 * Builds a multipart/form-data body on top of FormRequest, so headers, URL handling and JSON
 * parsing of the response come from there. getBody writes one part for each text param, then one
 * for each upload payload, then the closing boundary line. The boundary is fixed for each instance
 * and reused by getBodyContentType, so the header and body agree.
 */
package com.app.request;

import com.android.volley.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MultipartRequest extends FormRequest {
    private final String DASHES = "--";

    private final String LINE_END = "\r\n";

    /**
     * Set once at construction, so repeated getBody calls and the content type use the same value.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();

    /**
     * The constructor copies entries into this map, so later changes to the caller's map do not
     * reach it, though payload objects are shared.
     */
    protected Map<String, UploadPayload> fileParams = new HashMap<String, UploadPayload>();

    /**
     * @param fileParams
     *            fileParams包含着类似<name, file>的数据
     */
    public MultipartRequest(int method, String url, Map<String, String> params, Map<String, String> header,
            Map<String, UploadPayload> fileParams, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener, String userAgent) {
        // Through the FormRequest constructor with headers, a non-POST method still puts params
        // into the URL query as well.
        super(method, url, params, header, listener, errorListener, userAgent);
        if (fileParams != null) {
            this.fileParams.putAll(fileParams);
        }
        this.params = params;
    }

    private void writeFilePart(DataOutputStream outputStream, UploadPayload payload, String keyName)
            throws IOException {
        outputStream.writeBytes(DASHES + boundary + LINE_END);
        // writeBytes keeps only the low byte of each char, so the key and filename are written as
        // single-byte text.
        outputStream.writeBytes("Content-Disposition: form-data; name=\"" + keyName + "\"; filename=\""
                + payload.getUrl() + "\"" + LINE_END);
        // The Content-Type line is left out when the payload type is null or blank.
        if (payload.getContentType() != null && !payload.getContentType().trim().isEmpty()) {
            outputStream.writeBytes("Content-Type: " + payload.getContentType() + LINE_END);
        }
        outputStream.writeBytes(LINE_END);

        ByteArrayInputStream fileInputStream = new ByteArrayInputStream(payload.getBody());
        int bytesAvailable = fileInputStream.available();

        // Copies in chunks of at most 1 MiB: a 2.5 MiB body goes as 1 MiB, 1 MiB and 0.5 MiB, and
        // then available is 0, the read returns no more than 0 and the loop stops.
        int maxBufferSize = 1024 * 1024;
        int bufferSize = Math.min(bytesAvailable, maxBufferSize);
        byte[] buffer = new byte[bufferSize];

        // read file and write it into form...
        int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

        while (bytesRead > 0) {
            // For a ByteArrayInputStream, available is exact, so bufferSize equals the count just
            // read.
            outputStream.write(buffer, 0, bufferSize);
            bytesAvailable = fileInputStream.available();
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
        }

        // Ends the part content so the next boundary starts on its own line.
        outputStream.writeBytes(LINE_END);
    }

    private void writeTextPart(DataOutputStream outputStream, String key, String value, String paramsEncoding)
            throws IOException {
        outputStream.writeBytes(DASHES + boundary + LINE_END);
        outputStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + LINE_END);
        outputStream.writeBytes(LINE_END);
        // The value is encoded with getBytes in paramsEncoding rather than writeBytes, so
        // characters beyond one byte survive.
        outputStream.write((value + LINE_END).getBytes(paramsEncoding));
    }

    private void writeFileParts(DataOutputStream outputStream, Map<String, UploadPayload> fileParams) throws IOException {
        for (Map.Entry<String, UploadPayload> entry : fileParams.entrySet()) {
            writeFilePart(outputStream, entry.getValue(), entry.getKey());
        }
    }

    private void writeTextParts(DataOutputStream outputStream, Map<String, String> params, String paramsEncoding)
            throws IOException {
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                writeTextPart(outputStream, entry.getKey(), entry.getValue(), paramsEncoding);
            }
        } catch (UnsupportedEncodingException uee) {
            // Only a bad charset name is converted here; other IOExceptions go to getBody.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream outputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            // populate text payload
            if (params != null && params.size() > 0) {
                writeTextParts(outputStream, params, getParamsEncoding());
            }
            // populate file payload
            if (fileParams != null && fileParams.size() > 0) {
                writeFileParts(outputStream, fileParams);
            }
            // send multipart form data necesssary after file data
            outputStream.writeBytes(DASHES + boundary + DASHES + LINE_END);
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            // On an I/O failure the method returns null, so no body is sent.
            e.printStackTrace();
        }
        return null;

    }

}
