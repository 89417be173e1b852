/*
 * Tests an annotation processor by compiling four tiny source files with the system Java compiler
 * and reading back the jaxb.index files it writes under the -s directory. compile writes the
 * sources into a temporary src folder and reports whether javac exited with 0; index reads one
 * package's index as a set, so line order is ignored.
 */
package com.evrovio.annotations.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JAXBIndexGeneratorTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private boolean compile(File gen) throws IOException {
    List<String> args = new ArrayList<String>(Arrays.asList(
        "-classpath", System.getProperty("java.class.path"), "-s", gen.getPath()));
    String root = "@javax.xml.bind.annotation.XmlRootElement ";
    // Each row gives the package, the class name and an annotation prefix; D has none, so it must
    // not appear in package a's index.
    String[][] classes = {{"a", "A", root}, {"a", "B", root}, {"b", "C", root}, {"a", "D", ""}};
    File src = tmp.newFolder("src");
    for (String[] c : classes) {
      File f = new File(src, c[0] + "/" + c[1] + ".java");
      f.getParentFile().mkdirs();
      Files.write(f.toPath(), ("package " + c[0] + "; " + c[2] + "public class " + c[1] + " {}").getBytes());
      args.add(f.getPath());
    }
    return ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) == 0;
  }

  private Set<String> index(File gen, String pkg) throws IOException {
    return new HashSet<String>(Files.readAllLines(new File(gen, pkg + "/jaxb.index").toPath()));
  }

  @Test
  public void writesOneIndexPerPackageWithRootElementsOnly() throws IOException {
    File gen = tmp.newFolder("gen");
    assertTrue(compile(gen));
    assertEquals(new HashSet<String>(Arrays.asList("A", "B")), index(gen, "a"));
    assertEquals(Collections.singleton("C"), index(gen, "b"));
  }

  @Test
  public void packageThatCannotBeWrittenFailsTheCompileAndLeavesTheOthers() throws IOException {
    File gen = tmp.newFolder("gen");
    // A plain file named b takes the path where the directory for package b would go, so writing
    // b/jaxb.index fails.
    assertTrue(new File(gen, "b").createNewFile());
    assertFalse(compile(gen));
    assertEquals(new HashSet<String>(Arrays.asList("A", "B")), index(gen, "a"));
  }
}
