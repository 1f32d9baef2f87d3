/*
 * Requests the projects under one product, named by the product token given at construction, and
 * tells the client to read the reply as a projects response.
 */
package com.lorlerix.jsdk.api.model.request;

import com.lorlerix.jsdk.api.model.request.common.ApiRequest;
import com.lorlerix.jsdk.api.model.request.common.ApiRequestType;
import com.lorlerix.jsdk.api.model.response.ProjectsResponse;
import com.lorlerix.jsdk.api.model.response.common.ApiResponse;

public class GetAllProjectsRequest extends ApiRequest {

	private String productToken;

	/**
	 * The token is stored as given; nothing here checks it for null or blank.
	 */
	public GetAllProjectsRequest(String productToken){
		super(ApiRequestType.GET_ALL_PROJECTS);
		this.productToken= productToken;
	}

	public String getProductToken() {
		return productToken;
	}

	public void setProductToken(String productToken) {
		this.productToken = productToken;
	}

	@Override
	public Class<? extends ApiResponse> responseClassType() {
		return ProjectsResponse.class;
	}
}
