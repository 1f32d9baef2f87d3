/*
 * A Serializable holder for a list of ModuleProjectInfo entries. The constructor and the setter
 * store the given list reference, and the getter returns that same list.
 */
import java.io.Serializable;
import java.util.List;

public class MultiModuleProject implements Serializable {

    List<ModuleProjectInfo> moduleProjectInfos;

    public List<ModuleProjectInfo> getModuleProjectInfos() {
        return moduleProjectInfos;
    }

    public void setModuleProjectInfos(List<ModuleProjectInfo> moduleProjectInfos) {
        this.moduleProjectInfos = moduleProjectInfos;
    }

    public MultiModuleProject(List<ModuleProjectInfo> moduleProjectInfos) {
        this.moduleProjectInfos = moduleProjectInfos;
    }
}
