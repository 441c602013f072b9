/*
 * Checks property resolution in AbstractPropertyWrap through a small subclass that forwards to
 * resolveProperty with a fixed default. One test shows the source order: an environment variable
 * beats the same name in the file, a file entry beats the default, and the default fills in when
 * neither has the name. Another shows that a missing property gives null when optional and
 * PropertyIsRequiredException when required.
 */
package org.brivobex.utils.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AbstractPropertyWrapTest {

    static final class Wrap extends AbstractPropertyWrap {
        Wrap(String file) {
            super(org.brivobex.utils.log.Logger.defaultLogger(), file);
        }

        String get(String name, String defaultValue, boolean required) {
            return resolveProperty(name, () -> defaultValue, required);
        }
    }

    @Test
    void resolvesCacheThenEnvironmentThenFileThenDefault(@TempDir Path dir) throws Exception {
        File first = dir.resolve("first.properties").toFile();
        Files.writeString(first.toPath(), "test.from.file=file-value\nPATH=file-path\n");
        File second = dir.resolve("second.properties").toFile();
        Files.writeString(second.toPath(), "test.from.file=other-value\n");

        Wrap wrap = new Wrap(first.getPath());
        // The file also sets PATH to another value, yet the environment value is expected, so the
        // environment is consulted before the file.
        assertEquals(System.getenv("PATH"), wrap.get("PATH", null, true));
        assertEquals("file-value", wrap.get("test.from.file", "default", true));
        assertEquals("default-value", wrap.get("test.only.default", "default-value", false));
        // a value once resolved is cached for every wrap
        assertEquals("file-value", new Wrap(second.getPath()).get("test.from.file", null, true));
    }

    @Test
    void aMissingRequiredPropertyThrows() {
        // The path does not exist, yet the optional lookup still returns null; only the required
        // name without any value throws.
        Wrap wrap = new Wrap("/nonexistent/application.properties");
        assertNull(wrap.get("test.missing.optional", null, false));
        assertThrows(PropertyIsRequiredException.class, () -> wrap.get("test.missing.required", null, true));
    }
}
