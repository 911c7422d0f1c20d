// Stand-in for the VST host library: saves and loads a stand-in plugin's state as a preset file.
// Format: the magic "CcnK", a format version (int), the plugin name (UTF) and the gain (float),
// big-endian as written by DataOutputStream.
package com.velvino.audioplugin.vst.vst2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class JVstPersistence {

    private static final byte[] magic = "CcnK".getBytes(StandardCharsets.US_ASCII);
    private static final int version = 1;

    private JVstPersistence() {
    }

    public static void savePreset(JVstHost2 vst, File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.write(magic);
            out.writeInt(version);
            out.writeUTF(vst.getName());
            out.writeFloat(vst.getGain());
        }
    }

    /**
     * Reads a preset written by savePreset into the plugin. Fails with an IOException (an
     * EOFException when truncated) if the file is not a preset for this plugin.
     */
    public static void loadPreset(JVstHost2 vst, File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            byte[] start = new byte[magic.length];
            in.readFully(start);
            if (!Arrays.equals(start, magic)) {
                throw new IOException("Not a preset file: " + file);
            }
            int fileVersion = in.readInt();
            if (fileVersion != version) {
                throw new IOException("Unknown preset version " + fileVersion + ": " + file);
            }
            String name = in.readUTF();
            float gain = in.readFloat();
            if (!name.equals(vst.getName())) {
                throw new IOException("Preset is for plugin " + name + ", not " + vst.getName() + ": " + file);
            }
            if (Float.isNaN(gain) || Float.isInfinite(gain)) {
                throw new IOException("Bad gain " + gain + ": " + file);
            }
            vst.setGain(gain);
        }
    }
}
