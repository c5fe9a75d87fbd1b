// Build step run by the pom (maven-antrun-plugin) before compiling: it does what the Android Gradle
// plugin would do for this app. It unpacks every AAR, maps caldroid and tokenautocomplete from the
// old support library to AndroidX (jetifier), links the resources with Debian's aapt into R sources
// and resources.ap_, puts each AAR's classes on the class path, writes Robolectric's
// test_config.properties, and makes the hosts file and TLS stores that point the app's web-service
// hosts at the stand-in server on this machine.
//
// Usage: java -cp <jetifier class path> PrepareAndroid.java <project dir> <build dir> <server address>

import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PrepareAndroid {

    static final List<String> JETIFY = List.of("caldroid-", "tokenautocomplete-");
    static final List<String> HOSTS = List.of("api.example", "mobile.example", "mobile-service.example",
            "mobile-api.example", "service.example", "duties.example", "api.northwind.example",
            "player.northwind.example", "portal.example", "datalayer.example", "player.example", "data.example");

    public static void main(String[] args) throws Exception {
        Path project = Path.of(args[0]).toAbsolutePath();
        Path build = Path.of(args[1]).toAbsolutePath();
        Path aars = build.resolve("aar");
        Path unpacked = build.resolve("aar-unpacked");
        Path classes = build.resolve("classes");
        Files.createDirectories(classes);

        List<String> resArgs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        File[] files = aars.toFile().listFiles((d, n) -> n.endsWith(".aar"));
        java.util.Arrays.sort(files);
        for (File aar : files) {
            String name = aar.getName().substring(0, aar.getName().length() - 4);
            Path dir = unpacked.resolve(name);
            if (!Files.isDirectory(dir)) {
                File source = aar;
                if (JETIFY.stream().anyMatch(name::startsWith)) {
                    source = build.resolve("aar-jetified").resolve(aar.getName()).toFile();
                    source.getParentFile().mkdirs();
                    Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false,
                            true, false, false, null).transform2(Set.of(new FileMapping(aar, source)), true, false);
                }
                unzip(Files.newInputStream(source.toPath()), dir);
                fixIds(dir.resolve("res"));
                for (Path jar : jars(dir)) {
                    unzip(Files.newInputStream(jar), classes);
                }
            }
            Path res = dir.resolve("res");
            if (Files.isDirectory(res) && res.toFile().list().length > 0) {
                resArgs.add("-S");
                resArgs.add(res.toString());
                String manifest = Files.readString(dir.resolve("AndroidManifest.xml"));
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                if (m.find()) {
                    packages.add(m.group(1));
                }
            }
        }

        Path gen = build.resolve("generated-sources/r");
        Files.createDirectories(gen);
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", project.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", project.resolve("src/main/res").toString()));
        aapt.addAll(resArgs);
        aapt.addAll(List.of("-A", project.resolve("src/main/assets").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-J", gen.toString(),
                "--extra-packages", String.join(":", packages),
                "-F", build.resolve("resources.ap_").toString()));
        run(aapt);

        Path config = build.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + project.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + build.resolve("resources.ap_")
                + "\nandroid_merged_assets=" + project.resolve("src/main/assets")
                + "\nandroid_custom_package=com.altarex.present\n");

        Files.writeString(build.resolve("hosts"), "127.0.0.1 localhost\n" + args[2] + " " + String.join(" ", HOSTS) + "\n");
        Path keyStore = build.resolve("server.p12");
        if (!Files.exists(keyStore)) {
            String san = "SAN=" + String.join(",", HOSTS.stream().map(h -> "DNS:" + h).toList());
            run(List.of("keytool", "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=api.example", "-ext", san, "-storetype", "PKCS12",
                    "-keystore", keyStore.toString(), "-storepass", "changeit"));
            run(List.of("keytool", "-exportcert", "-alias", "server", "-keystore", keyStore.toString(),
                    "-storepass", "changeit", "-file", build.resolve("server.crt").toString()));
            run(List.of("keytool", "-importcert", "-noprompt", "-alias", "server", "-file",
                    build.resolve("server.crt").toString(), "-storetype", "PKCS12",
                    "-keystore", build.resolve("truststore.p12").toString(), "-storepass", "changeit"));
        }
    }

    static List<Path> jars(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) {
            jars.add(dir.resolve("classes.jar"));
        }
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (Stream<Path> libs = Files.list(dir.resolve("libs"))) {
                libs.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        return jars;
    }

    // aapt rejects <id name="x"/> in values files; <item type="id" name="x"/> means the same.
    static void fixIds(Path res) throws IOException {
        if (!Files.isDirectory(res)) {
            return;
        }
        try (Stream<Path> values = Files.walk(res)) {
            for (Path xml : values.filter(p -> p.getParent().getFileName().toString().startsWith("values")
                    && p.toString().endsWith(".xml")).toList()) {
                String text = Files.readString(xml, StandardCharsets.UTF_8);
                String fixed = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                if (!fixed.equals(text)) {
                    Files.writeString(xml, fixed, StandardCharsets.UTF_8);
                }
            }
        }
    }

    static void unzip(InputStream in, Path target) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                Path out = target.resolve(entry.getName()).normalize();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void run(List<String> command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("failed: " + String.join(" ", command));
        }
    }
}
