package com.lorlerix.jsdk.api.model.response.common;

import lombok.Data;

/**
 * The answer of a request that asks for no payload: the server's message.
 */
@Data
public class ApiResponse {

    /**
     * Every response type inherits this message alongside its own payload.
     */
    private String message;
}
