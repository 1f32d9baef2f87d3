// Stand-in for the analysis agent, the outside jar that -fsaJarPath names and that ViaMultiModule
// runs once per module (-d and -appPath), and in the multi-module flow as its scan (-multiModuleScan
// with -multiModule.tempDir), its per-module analysis (-projectDetails) and its aggregated upload
// (multiModule.aggregatedFile). All that it prints and writes comes from its arguments and the files.
package stubs.agent;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.management.ManagementFactory;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.Coordinates;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AgentStandIn {

    private static final String FINISHED = "Process finished with exit code ";

    private final Map<String, String> params = new HashMap<>();
    private final List<Path> files = new ArrayList<>();
    private boolean notice;

    public static void main(String[] args) {
        System.exit(new AgentStandIn(args).run());
    }

    AgentStandIn(String[] args) {
        // name and value pairs; a name may come without its leading dash
        for (int i = 0; i + 1 < args.length; i += 2) {
            params.put(args[i].startsWith("-") ? args[i].substring(1) : args[i], args[i + 1]);
        }
    }

    int run() {
        System.out.println("[INFO] JVM options: " + ManagementFactory.getRuntimeMXBean().getInputArguments()
                + ", max heap " + Runtime.getRuntime().maxMemory() / (1024 * 1024) + " MB");
        try {
            Properties config = new Properties();
            try (InputStream in = new FileInputStream(params.getOrDefault("c", ""))) {
                config.load(in);
            }
            System.out.println("[INFO] Configuration " + params.get("c") + ": " + config.size() + " values");
            if (params.containsKey("multiModule.aggregatedFile")) {
                upload(config);
            } else if (params.containsKey("projectDetails")) {
                analyzeModule();
            } else if ("true".equals(params.get("multiModuleScan"))) {
                scan();
            } else {
                System.out.println("[INFO] Project " + params.get("project") + ", mode " + params.getOrDefault("euaMode", "default")
                        + ", product " + params.getOrDefault("product", "from configuration"));
                walk(2);
                checkAppPath();
            }
        } catch (Exception e) {
            System.out.println("[ERROR] " + e);
            System.out.println(FINISHED + "ERROR (1)");
            return 1;
        }
        if (notice && !"all".equalsIgnoreCase(params.get("ignoreEuaNotices"))) {
            System.out.println(FINISHED + "EUA NOTICE (2)");
            return 2;
        }
        System.out.println(FINISHED + "SUCCESS (0)");
        return 0;
    }

    /**
     * Reads every file under -d, as the first of the given number of steps.
     */
    private void walk(int steps) throws IOException {
        Path folder = Paths.get(params.getOrDefault("d", ""));
        if (!Files.isDirectory(folder)) {
            throw new IOException("The folder " + folder.toAbsolutePath() + " does not exist");
        }
        Files.walkFileTree(folder, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                if (!Files.isDirectory(file)) {
                    files.add(file);
                }
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFileFailed(Path file, IOException e) {
                System.out.println("[ERROR] Cannot read " + file + ": " + e);
                return FileVisitResult.CONTINUE;
            }
        });
        long bytes = 0;
        int shown = -1;
        for (int i = 0; i < files.size(); i++) {
            try (InputStream in = Files.newInputStream(files.get(i))) {
                bytes += in.transferTo(OutputStream.nullOutputStream());
            } catch (IOException e) {
                System.out.println("[ERROR] Cannot read " + files.get(i) + ": " + e);
            }
            int step = (i + 1) * 100 / files.size();
            if (step / 10 != shown) {
                shown = step / 10;
                System.out.println("[INFO] Reading " + (i + 1) + "/" + files.size() + " files: " + step / steps + "% (" + step + "% of step)");
            }
        }
        System.out.println("[INFO] Read " + files.size() + " files, " + bytes + " bytes, under " + folder.toAbsolutePath());
    }

    private void checkAppPath() {
        String appPath = params.get("appPath");
        File file = new File(appPath == null ? "" : appPath);
        if (appPath == null || appPath.isBlank()) {
            eua("[EUA001] No app path was given");
        } else if (!file.exists()) {
            eua("[EUA002] The app path " + file.getAbsolutePath() + " does not exist");
        } else if (file.isDirectory()) {
            eua("[EUA003] The app path " + file.getAbsolutePath() + " is a folder, not a file");
        } else if (!file.canRead()) {
            eua("[EUA004] The app path " + file.getAbsolutePath() + " cannot be read");
        } else {
            System.out.println("[INFO] [EUA000] Effective usage analysis of " + file.getAbsolutePath() + " (" + file.length() + " bytes) done");
        }
        System.out.println("[INFO] Analysis: 100% (100% of step)");
    }

    private void eua(String line) {
        notice = true;
        System.out.println("[WARN] " + line);
    }

    /**
     * First step: each folder under -d with a pom.xml is a module, written to projectDetails.json.
     */
    private void scan() throws Exception {
        walk(1);
        List<AgentProjectInfo> modules = new ArrayList<>();
        for (Path file : files) {
            if (file.getFileName().toString().equals("pom.xml")) {
                try {
                    modules.add(readPom(file));
                } catch (Exception e) {
                    System.out.println("[ERROR] Cannot parse " + file + ": " + e);
                }
            }
        }
        for (AgentProjectInfo module : modules) {
            System.out.println("[INFO] Module " + module.getCoordinates().getArtifactId() + " " + module.getCoordinates().getVersion()
                    + ": " + names(module));
        }
        File details = new File(params.get("multiModule.tempDir"), "projectDetails.json");
        Files.writeString(details.toPath(), new Gson().toJson(Collections.singletonMap("moduleProjectInfos", modules)));
        System.out.println("[INFO] " + modules.size() + " modules written to " + details);
    }

    private AgentProjectInfo readPom(Path pom) throws Exception {
        Element project = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pom.toFile()).getDocumentElement();
        Element parent = child(project, "parent");
        String version = text(project, "version");
        AgentProjectInfo module = new AgentProjectInfo();
        module.setCoordinates(new Coordinates(text(project, "artifactId"), version != null || parent == null ? version : text(parent, "version")));
        Element dependencies = child(project, "dependencies");
        for (Node node = dependencies == null ? null : dependencies.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && node.getNodeName().equals("dependency")) {
                module.getDependencies().add(new DependencyInfo(text((Element) node, "artifactId"), null, text((Element) node, "systemPath")));
            }
        }
        return module;
    }

    private static Element child(Element element, String name) {
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && node.getNodeName().equals(name)) {
                return (Element) node;
            }
        }
        return null;
    }

    private static String text(Element element, String name) {
        Element child = child(element, name);
        return child == null ? null : child.getTextContent().trim();
    }

    private static String names(AgentProjectInfo project) {
        return project.getDependencies().size() + " dependencies " + project.getDependencies().stream()
                .map(DependencyInfo::getArtifactId).collect(Collectors.toList());
    }

    /**
     * Second step: analyzes the app path as a per-module run does and, when that succeeds, writes
     * the module that -projectDetails names as its result.
     */
    private void analyzeModule() throws IOException {
        JsonObject json;
        AgentProjectInfo module;
        try (Reader reader = new FileReader(params.get("projectDetails"))) {
            json = new Gson().fromJson(reader, JsonObject.class);
            module = new Gson().fromJson(json, AgentProjectInfo.class);
        }
        String artifactId = module.getCoordinates().getArtifactId();
        System.out.println("[INFO] Module " + artifactId + ", language " + json.get("viaLanguage") + ", "
                + names(module) + ", aggregated " + params.get("multiModule.aggregated")
                + ", product " + params.getOrDefault("product", "from configuration"));
        walk(2);
        checkAppPath();
        if (!notice) {
            File result = new File(params.get("multiModule.tempDir"), artifactId + "-viaResolution.json");
            new ObjectMapper().writeValue(result, module);
            System.out.println("[INFO] Result written to " + result);
        }
    }

    /**
     * Third step: reports each project of the aggregated file as the upload's content.
     */
    private void upload(Properties config) throws IOException {
        AgentProjectInfo[] projects = new ObjectMapper().readValue(new File(params.get("multiModule.aggregatedFile")), AgentProjectInfo[].class);
        for (AgentProjectInfo project : projects) {
            System.out.println("[INFO] Project " + project.getCoordinates().getArtifactId() + " " + project.getCoordinates().getVersion()
                    + ": " + names(project));
        }
        System.out.println("[INFO] Uploading " + projects.length + " projects to product "
                + params.getOrDefault("product", config.getProperty("productName", "(none given)")));
    }
}
