/*
 * Connects to an Artifactory server and runs one job, chosen by args[2], against it. The
 * connection is made once through the shared ArtifactoryClient instance from the url and
 * credentials arguments, and the process exits with status 1 if it fails. The list job prints
 * every repository and the local members of virtual ones. The walk job collects the files of one
 * repository that match ANT include and exclude patterns. The update job reads projects and
 * optional policy results from JSON files, writes them as properties through the client, then
 * reads each dependency's properties back. Any other job, such as connect, does nothing after the
 * connection report.
 */
import java.io.FileReader;
import java.io.Reader;
import java.nio.file.PathMatcher;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ch.qos.logback.classic.Level;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import org.jfrog.artifactory.client.Artifactory;
import org.jfrog.artifactory.client.RepositoryHandle;
import org.jfrog.artifactory.client.model.File;
import org.jfrog.artifactory.client.model.Item;
import org.jfrog.artifactory.client.model.LightweightRepository;
import org.lorlerix.agent.api.dispatch.CheckPolicyComplianceResult;
import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.client.LorlerixService;
import org.lorlerix.utils.Pair;
import org.lorlerix.utils.files.patterns.PathMatcherUtils;
import org.lorlerix.utils.resolverUtils.artifactory.ArtifactoryClient;
import org.lorlerix.utils.resolverUtils.artifactory.ArtifactoryUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs one Artifactory job: ArtifactoryExample url credentials job [arguments], where credentials is
 * user:password, token:accessToken or none, and job is
 * connect | list | walk repository include [exclude] | update agentServiceUrl projects.json [policy.json].
 */
public class ArtifactoryExample {
    /**
     * Arguments: 0 is the server url, 1 the credentials, 2 the job, 3 the repository key or agent
     * service url, 4 the include pattern or projects file, and 5 the optional exclude pattern or
     * policy file.
     */
    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).setLevel(Level.INFO);
        // The split limit of 2 keeps any further colons in the secret: "admin:pa:ss" gives
        // ["admin", "pa:ss"]. For "none" it gives one element, and the check below never indexes
        // past it.
        String[] credentials = args[1].split(":", 2);
        ArtifactoryClient client = ArtifactoryClient.getInstance();
        // "none" connects anonymously, "token:x" passes x as the fourth argument, and anything
        // else is read as user and password. The Boolean half of the pair reports whether the
        // connection worked.
        Pair<Artifactory, Boolean> connection = args[1].equals("none") ? client.buildArtifactoryClient(args[0], null, null, null)
                : credentials[0].equals("token") ? client.buildArtifactoryClient(args[0], null, null, credentials[1])
                : client.buildArtifactoryClient(args[0], credentials[0], credentials[1], null);
        System.out.println("Connected: " + connection.getValue());
        if (!connection.getValue()) {
            System.exit(1);
        }
        // Read back from the same singleton that built the connection above.
        Artifactory artifactory = client.getArtifactory();
        switch (args[2]) {
            case "list":
                for (LightweightRepository repository : ArtifactoryUtils.getAllRepositories(artifactory)) {
                    RepositoryHandle handle = artifactory.repository(repository.getKey());
                    System.out.print(repository.getType() + " " + repository.getKey() + (ArtifactoryUtils.isDockerRepository(handle) ? " (docker)" : ""));
                    // Only repositories whose type prints as "virtual" get a list of their local
                    // members.
                    if (repository.getType().toString().equals("virtual")) {
                        List<String> members = new ArrayList<>();
                        ArtifactoryUtils.getVirtualRepositoryIncludedLocalRepositories(artifactory, repository).forEach(member -> members.add(member.get().getKey()));
                        System.out.print(", local members: " + members);
                    }
                    System.out.println();
                }
                break;
            case "walk":
                List<PathMatcher> includes = new ArrayList<>(PathMatcherUtils.toMatchers(new String[]{args[4]}, "ANT", true));
                // Without a sixth argument the exclude list is empty, so nothing is left out.
                List<PathMatcher> excludes = new ArrayList<>(PathMatcherUtils.toMatchers(args.length > 5 ? new String[]{args[5]} : new String[0], "ANT", true));
                List<File> files = new ArrayList<>();
                Item root = artifactory.repository(args[3]).folder("/").info();
                // Walks from the repository root "/" and adds each matching file to files.
                ArtifactoryUtils.getArtifactoryFilesFromRepo(artifactory, root, files, "/", args[3], includes, excludes);
                files.forEach(file -> System.out.println(file.getPath() + " sha1 " + file.getChecksums().getSha1()));
                break;
            case "update":
                Gson gson = new Gson();
                Collection<AgentProjectInfo> projects;
                try (Reader reader = new FileReader(args[4])) {
                    // The TypeToken carries the element type, which a plain List.class would lose,
                    // so Gson builds AgentProjectInfo objects rather than maps.
                    projects = gson.fromJson(reader, new TypeToken<List<AgentProjectInfo>>() {}.getType());
                }
                // Stays null when no policy file is given, and is passed on as null.
                CheckPolicyComplianceResult policies = null;
                if (args.length > 5) {
                    try (Reader reader = new FileReader(args[5])) {
                        policies = gson.fromJson(reader, CheckPolicyComplianceResult.class);
                    }
                }
                client.updateProperties(projects, new LorlerixService(args[3]), "example-org-token", "multi-module-analyzer", null, policies);
                for (AgentProjectInfo project : projects) {
                    for (DependencyInfo dependency : project.getDependencies()) {
                        // Reads back the properties just written. It uses each project's
                        // artifactId as the repository key and each dependency's systemPath,
                        // encoded, as the file path.
                        System.out.println(project.getCoordinates().getArtifactId() + dependency.getSystemPath() + " properties: "
                                + artifactory.repository(project.getCoordinates().getArtifactId()).file(ArtifactoryUtils.encodePath(dependency.getSystemPath())).getProperties());
                    }
                }
                break;
            default:
        }
    }
}
