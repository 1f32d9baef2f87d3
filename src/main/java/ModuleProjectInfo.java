import java.io.Serializable;

import org.lorlerix.agent.api.model.AgentProjectInfo;

/**
 * One module found by the multi-module scan: its coordinates and dependencies, plus the language
 * that its analysis uses.
 */
public class ModuleProjectInfo extends AgentProjectInfo implements Serializable {

    private String viaLanguage;

    public void setViaLanguage(String viaLanguage) {
        this.viaLanguage = viaLanguage;
    }

    /**
     * The coordinates must be set before this is called.
     */
    public String getArtifactId() {
        return getCoordinates().getArtifactId();
    }
}
