package com.android.component;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * Compiles an app's sources as its build would: javac finds the processors through the service
 * file of the built classes on the processor path.
 */
public final class AppCompiler {

    private AppCompiler() {
    }

    /**
     * Takes pairs of (path, source), fails on a compile error and loads what was compiled and
     * generated.
     */
    public static URLClassLoader compile(String... pathsAndSources) throws Exception {
        // Each call gets a fresh temp directory, so classes from earlier runs never leak in.
        Path dir = Files.createTempDirectory("app");
        Path out = Files.createDirectories(dir.resolve("classes"));
        List<File> files = new ArrayList<>();
        // Arguments alternate path and source. An odd count throws on the missing source.
        for (int i = 0; i < pathsAndSources.length; i += 2) {
            Path file = dir.resolve("src").resolve(pathsAndSources[i]);
            Files.createDirectories(file.getParent());
            files.add(Files.writeString(file, pathsAndSources[i + 1]).toFile());
        }
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        StandardJavaFileManager fileManager = javac.getStandardFileManager(diagnostics, null, null);
        String classPath = System.getProperty("java.class.path");
        // The test class path doubles as processor path, so javac discovers the processors under
        // test.
        List<String> options = List.of("-d", out.toString(), "-classpath", classPath, "-processorpath", classPath);
        boolean ok = javac.getTask(null, fileManager, diagnostics, options, null,
                fileManager.getJavaFileObjectsFromFiles(files)).call();
        // The diagnostics form the failure message, so a compile error shows its cause.
        assertTrue(diagnostics.getDiagnostics().toString(), ok);
        // The test's loader is the parent, so generated classes cast to the library types the
        // tests import.
        return new URLClassLoader(new URL[]{out.toUri().toURL()}, AppCompiler.class.getClassLoader());
    }
}
