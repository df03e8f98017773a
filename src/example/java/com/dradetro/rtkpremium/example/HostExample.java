/*
 * Runs a text script through Host as a JUnit test under Robolectric. Each line has its # comment
 * cut off and is trimmed; a non-blank line is split into at most four words and mapped to one Host
 * call. A line that throws is reported with its number and skipped, so later lines still run.
 * Events come back through print, which also saves each onSnapshotTaken PNG under target.
 */
package com.dradetro.rtkpremium.example;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The start: runs the script given as -Dscript=FILE line by line through Host and prints every
 * event that reaches the JS side. See README for the lines.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Numbers the saved snapshot files from 1 within one run.
     */
    private int snapshots;

    @Test
    public void run() throws IOException {
        String script = System.getProperty("script");
        if (script == null) {
            throw new IllegalArgumentException("give the script with -Dscript=FILE");
        }
        Host host = new Host(this::print);
        List<String> lines = Files.readAllLines(Paths.get(script));
        for (int number = 1; number <= lines.size(); number++) {
            // number counts every file line, blank or comment, so reported numbers match the
            // script file.
            String line = lines.get(number - 1).replaceAll("#.*", "").trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                // A limit of 4 keeps the fourth word whole, so JSON with spaces stays one word:
                // "command GMap 0 [[45, 8]]" gives GMap, 0 and "[[45, 8]]". Missing words throw
                // and skip the line.
                run(host, line.split("\\s+", 4));
            } catch (Exception e) {
                System.out.println("line " + number + " skipped: " + e);
            }
        }
    }

    private void run(Host host, String[] words) throws Exception {
        switch (words[0]) {
            case "permission" -> host.permission(yes(words[1], "granted", "denied"));
            case "location" -> host.location(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
            case "heading" -> host.heading(Double.parseDouble(words[1]));
            case "open" -> host.open(words[1], Integer.parseInt(words[2]), Integer.parseInt(words[3]));
            case "command" -> host.command(words[1], Integer.parseInt(words[2]), words[3]);
            case "tap" -> host.tap(words[1], Float.parseFloat(words[2]), Float.parseFloat(words[3]));
            case "drag" -> {
                // The fourth word holds the rest: "drag GMap 10 20 110 20" gives words[3] = "20
                // 110 20", so the drag runs from (10, 20) to (110, 20).
                String[] to = words[3].split("\\s+");
                host.drag(words[1], Float.parseFloat(words[2]), Float.parseFloat(to[0]), Float.parseFloat(to[1]), Float.parseFloat(to[2]));
            }
            case "answer" -> host.answer(yes(words[1], "grant", "deny"));
            case "screenshot" -> {
                // Screenshot lines are "screenshot NAME FILE".
                File file = new File(words[2]);
                write(host.screenshot(words[1]), file);
                System.out.println("screenshot " + file.getPath());
            }
            default -> throw new IllegalArgumentException("unknown line");
        }
    }

    /**
     * Exactly one of the two words is accepted; anything else throws, so the line is skipped
     * rather than read as a no.
     */
    private static boolean yes(String word, String yes, String no) {
        if (!word.equals(yes) && !word.equals(no)) {
            throw new IllegalArgumentException("expected " + yes + " or " + no);
        }
        return word.equals(yes);
    }

    private void print(Host.Event event) {
        System.out.println("event " + event);
        if (event.name().equals("onSnapshotTaken")) {
            // print is a Consumer and cannot throw IOException, so the write failure below is
            // rethrown unchecked.
            byte[] png = Base64.decode((String) event.params().get("base64"), Base64.NO_WRAP);
            File file = new File("target/snapshot-" + (++snapshots) + ".png");
            try {
                Files.write(file.toPath(), png);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
            System.out.println("snapshot " + file.getPath() + " " + bitmap.getWidth() + "x" + bitmap.getHeight() + " px, " + png.length + " bytes");
        }
    }

    private static void write(Bitmap bitmap, File file) throws IOException {
        // getAbsoluteFile gives even a bare file name a parent folder, and mkdirs creates missing
        // folders.
        File parent = file.getAbsoluteFile().getParentFile();
        parent.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
