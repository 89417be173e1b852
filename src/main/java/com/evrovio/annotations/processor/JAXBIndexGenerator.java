/*
 * Collects every element annotated with JAXB's XmlRootElement in a processing round and groups
 * their simple names by enclosing element in a map. It then writes one jaxb.index resource per
 * group to the generated-source output, listing those names one per line. Each step is reported as
 * a compiler note, and a failed write is reported as an error for that package while the remaining
 * packages are still written.
 */
package com.evrovio.annotations.processor;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Messager;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedOptions;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.tools.Diagnostic;
import javax.tools.FileObject;
import javax.tools.StandardLocation;
import javax.xml.bind.annotation.XmlRootElement;

@SupportedAnnotationTypes("javax.xml.bind.annotation.XmlRootElement")
@SupportedSourceVersion(SourceVersion.RELEASE_6)
@SupportedOptions({"test","test2"})
public class JAXBIndexGenerator extends AbstractProcessor {

  @Override
  public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
    // These are the option names declared in SupportedOptions, not values passed on the command
    // line.
    Set<String> options = getSupportedOptions();
    Messager messager = processingEnv.getMessager();
    for (String option : options ) {
      messager.printMessage(Diagnostic.Kind.NOTE, "option: " + option);     
    }
    Map<String, List<String>> packageMap = new HashMap<String, List<String>>();
    for (Element elem : roundEnv.getElementsAnnotatedWith(XmlRootElement.class)) {
      // For a top-level class the enclosing element is its package, whose string form is the
      // qualified package name.
      String pkg = elem.getEnclosingElement().toString();
      String className = elem.getSimpleName().toString();
      String message = "XmlRootElement annotation found in " + pkg + ": " + className;
      messager.printMessage(Diagnostic.Kind.NOTE, message);
      // Names are grouped under their package, creating the list on first sight so that packages
      // without annotated classes get no index file.
      List<String> classList = packageMap.get(pkg);
      if (classList == null) {
        classList = new LinkedList<String>();
        packageMap.put(pkg, classList);
      }
      classList.add(className);
    }
    for (String pkg : packageMap.keySet()) {
      try {
        // Passing the package as the second argument places jaxb.index inside that package's
        // directory.
        FileObject fo = processingEnv.getFiler().createResource(StandardLocation.SOURCE_OUTPUT, pkg, "jaxb.index");
        Writer w = fo.openWriter();
        messager.printMessage(Diagnostic.Kind.NOTE, "Writing " + fo.getName() + " for package " + pkg);
        for (String className : packageMap.get(pkg)) {     
          messager.printMessage(Diagnostic.Kind.NOTE, "Class " + className);     
          // With Foo and Bar in one package, the file reads "Foo\nBar\n".
          w.write(className+"\n");
        }
        w.close();
      } catch (IOException e) {
        messager.printMessage(Diagnostic.Kind.ERROR, "Cannot write jaxb.index for package " + pkg + ": " + e);
      }
    }
    // Returning true claims XmlRootElement, so later processors are not offered it.
    return true;
  }
}
