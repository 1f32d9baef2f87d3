/*
 * Lists the organization's products by name and token; the token is what a projects request takes
 * to list that product's projects.
 */
package com.lorlerix.jsdk.api.model.response;

import com.lorlerix.jsdk.api.model.response.common.ApiResponse;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
public class ProductsResponse extends ApiResponse {

    private List<Product> products;

    @Data
    public static class Product {
        private String productName;
        private String productToken;
    }
}
