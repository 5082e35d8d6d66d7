// Build step: rewrites an AAR built on the old support library for AndroidX (Jetifier), as Gradle would.
// Usage: java -cp <jetifier-processor and its dependencies> build/Jetify.java <in.aar> <out.aar> [...]
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) {
        Set<FileMapping> mappings = new HashSet<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            File out = new File(args[i + 1]);
            out.getAbsoluteFile().getParentFile().mkdirs();
            mappings.add(new FileMapping(new File(args[i]), out));
        }
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, false, true, false, null);
        processor.transform2(mappings, false, false);
    }
}
