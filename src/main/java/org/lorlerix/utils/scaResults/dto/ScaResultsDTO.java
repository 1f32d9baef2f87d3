/*
 * Forms the root of the results file with four maps: record lists per path, tag lists per pm name,
 * and success and failure counts per stage name. The constructor creates all four empty, so a new
 * instance can be filled without null checks. Setters replace a whole map at once, as a JSON
 * reader does.
 */
package org.lorlerix.utils.scaResults.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ScaResultsDTO {

    /**
     * Keyed by the path string given to ScaRes.addResObject, such as the bom in addProjRes.
     */
    @JsonProperty("results")
    private Map<String, List<ScaResObjDTO>> results;
    @JsonProperty("tags")
    private Map<String, List<String>> tags;
    /**
     * Keyed by stage name, and ScaRes writes only the RESOLUTION key here and in totalFail.
     */
    @JsonProperty("totalSuccess")
    private Map<String, Integer> totalSuccess;
    @JsonProperty("totalFail")
    private Map<String, Integer> totalFail;

    public Map<String, List<ScaResObjDTO>> getResults() {
        return results;
    }
    public Map<String, List<String>> getTags() {return tags;}
    public Map<String, Integer> getTotalSuccess() {
        return totalSuccess;
    }
    public Map<String, Integer> getTotalFail() {
        return totalFail;
    }
    @JsonProperty("results")
    public void setResults(Map<String, List<ScaResObjDTO>> results) {
        this.results = results;
    }
    @JsonProperty("tags")
    public void setTags(Map<String, List<String>> tags) {
        this.tags = tags;
    }
    @JsonProperty("totalSuccess")
    public void setTotalSuccess(Map<String, Integer> totalSuccess) {
        this.totalSuccess = totalSuccess;
    }
    @JsonProperty("totalFail")
    public void setTotalFail(Map<String, Integer> totalFail) {
        this.totalFail = totalFail;
    }
    //Constructor
    public ScaResultsDTO() {
        this.results = new HashMap<>();
        this.tags = new HashMap<>();
        this.totalSuccess = new HashMap<>();
        this.totalFail = new HashMap<>();
    }
}
