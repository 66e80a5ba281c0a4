package com.app.request;

/**
 * A file payload which is sent to the server in a multipart request
 *
 */
public class UploadPayload {
    /**
     * The url of the file to be uploaded
     */
    private String url;

    /**
     * The bytes of the file to be uploaded
     */
    private byte[] body;

    /**
     * The content type of the file to be uploaded, can be left as null
     */
    private String contentType;

    /**
     * Leaves url, body and contentType null, so set them before the payload is sent.
     */
    public UploadPayload(){

    }

    public UploadPayload(String url, byte[] body)
    {
        this.url = url;
        this.body = body;
    }

    public UploadPayload(String url, byte[] body, String contentType){
        this.url = url;
        this.body = body;
        this.contentType = contentType;
    }
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Returns the stored array itself, not a copy, so later changes to it alter the payload.
     */
    public byte[] getBody() {
        return body;
    }

    public String getContentType() {
        return contentType;
    }
}
