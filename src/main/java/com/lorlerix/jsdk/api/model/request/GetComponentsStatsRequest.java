/*
 * Asks for statistics on a component named by its sha1 together with a set of child hashes, and
 * tells the client to read the reply as a components-stats response.
 */
package com.lorlerix.jsdk.api.model.request;

import com.lorlerix.jsdk.api.model.request.common.ApiRequest;
import com.lorlerix.jsdk.api.model.request.common.ApiRequestType;
import com.lorlerix.jsdk.api.model.response.ComponentsStatsResponse;
import com.lorlerix.jsdk.api.model.response.common.ApiResponse;

import java.util.Set;

public class GetComponentsStatsRequest extends ApiRequest {
    /**
     * The constructor does not set this; it stays null unless setOrgToken is called, independent
     * of the API key WsApi fills in.
     */
    private  String orgToken;
    private  String sha1;
    /**
     * The caller's set is held by reference, so later changes to it show in the request.
     */
    private Set<String> childHashes;

    public GetComponentsStatsRequest(String sha1, Set<String> childHashes) {
        super(ApiRequestType.GET_COMPONENTS_STATS);
        this.sha1 = sha1;
        this.childHashes = childHashes;
    }
    public String getOrgToken() {
        return orgToken;
    }

    public void setOrgToken(String orgToken) {
        this.orgToken = orgToken;
    }

    public String getSha1() {
        return sha1;
    }

    public void setSha1(String sha1) {
        this.sha1 = sha1;
    }

    public Set<String> getChildHashes() {
        return childHashes;
    }

    public void setChildHashes(Set<String> childHashes) {
        this.childHashes = childHashes;
    }

    @Override
    public Class<? extends ApiResponse> responseClassType() {
        return ComponentsStatsResponse.class;
    }
}
