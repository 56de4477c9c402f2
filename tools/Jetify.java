/*
 * Copies jar args[0] to args[1] entry by entry: each .class entry is rewritten through an ASM
 * ClassRemapper using the NAMES prefixes, and every other entry is copied byte for byte.
 */
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Build tool, as the Android Gradle plugin's jetifier: rewrites the old support-library names
 * that materialedittext 2.1.4 uses to their androidx classes. Usage: Jetify IN.jar OUT.jar
 */
public class Jetify {
    static final String[][] NAMES = {
            {"android/support/v7/widget/AppCompat", "androidx/appcompat/widget/AppCompat"},
            {"android/support/annotation/", "androidx/annotation/"}};

    public static void main(String[] args) throws Exception {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                for (String[] pair : NAMES) {
                    // The first matching prefix wins: for example,
                    // android/support/annotation/NonNull becomes androidx/annotation/NonNull, and
                    // names matching no prefix pass unchanged.
                    if (name.startsWith(pair[0])) return pair[1] + name.substring(pair[0].length());
                }
                return name;
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                byte[] bytes = in.readAllBytes();
                if (entry.getName().endsWith(".class")) {
                    // Flags 0 recompute neither stack sizes nor frames, so the ones read are kept
                    // with their names remapped, and no referenced class has to be loaded.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                // Only the name carries over, so the entry is deflated afresh, given its size and
                // CRC on write, and stamped with the current time.
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(bytes);
                out.closeEntry();
            }
        }
    }
}
