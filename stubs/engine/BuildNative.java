import java.io.File;
import java.util.List;

/**
 * Build step of the engine stand-in (stubs/engine): compiles each C file of this folder with the
 * machine's gcc into lib&lt;name&gt;.so for the machine it runs on, with the JNI headers of the JDK
 * that runs it. Run with the JDK's single-file launcher:
 * <pre>java stubs/engine/BuildNative.java &lt;source folder&gt; &lt;output folder&gt;</pre>
 */
public class BuildNative {

    public static void main(String[] args) throws Exception {
        File source = new File(args[0]);
        File output = new File(args[1]);
        output.mkdirs();
        String include = System.getProperty("java.home") + File.separator + "include";
        File[] files = source.listFiles((dir, name) -> name.endsWith(".c"));
        if (files == null || files.length == 0) {
            throw new IllegalStateException("no C files in " + source);
        }
        for (File file : files) {
            String name = file.getName().substring(0, file.getName().length() - 2);
            File library = new File(output, "lib" + name + ".so");
            List<String> command = List.of("gcc", "-shared", "-fPIC", "-O2",
                    "-I" + include, "-I" + include + File.separator + "linux",
                    "-o", library.getPath(), file.getPath());
            Process process = new ProcessBuilder(command).inheritIO().start();
            if (process.waitFor() != 0) {
                throw new IllegalStateException("gcc failed: " + String.join(" ", command));
            }
        }
    }
}
