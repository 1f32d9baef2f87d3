/*
 * Requests every product and has no parameters of its own; credentials and headers come from the
 * client at call time, and the reply is read as a products response.
 */
package com.lorlerix.jsdk.api.model.request;

import com.lorlerix.jsdk.api.model.request.common.ApiRequest;
import com.lorlerix.jsdk.api.model.request.common.ApiRequestType;
import com.lorlerix.jsdk.api.model.response.ProductsResponse;
import com.lorlerix.jsdk.api.model.response.common.ApiResponse;

public class GetAllProductsRequest extends ApiRequest {

	public GetAllProductsRequest() {
		super(ApiRequestType.GET_ALL_PRODUCTS);
	}

	@Override
	public Class<? extends ApiResponse> responseClassType() {
		return ProductsResponse.class;
	}

}
