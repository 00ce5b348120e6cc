package com.pritenor.api.host;

/**
 * Base of the upload requests: the file itself is the body, so the request's fields are not
 * encoded.
 */
public class UploadFileEndpoint extends Endpoint {

}
