// Stand-in for the app's API server: its pictures (placeholders, picture-check tiles) and APK files.
package apistub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Draws PNG images with Java2D and builds APK files on disk. placeholder, tile and prompt each
 * encode through png; tile and prompt share drawTile, so prompt digit k looks like tile k. apk is
 * synchronized and runs aapt on a generated manifest plus a random padding asset. It caches the
 * result under target/stub-apks per package, and also per version code for one package name, so
 * later calls return the existing file.
 */
class Media {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final Color[] TILES = {Color.RED, Color.ORANGE, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
            Color.MAGENTA, Color.PINK, Color.GRAY};

    /** A solid PNG whose colour comes from the path; its size from the folder (icon, shot, focus, boot, news). */
    static byte[] placeholder(String path) throws Exception {
        int w = 96, h = 96;
        if (path.contains("/shot/")) { w = 240; h = 400; }
        else if (path.contains("/focus/")) { w = 480; h = 200; }
        else if (path.contains("/boot/")) { w = 240; h = 400; }
        else if (path.contains("/news/")) { w = 160; h = 120; }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.5f, 0.85f));
        g.fillRect(0, 0, w, h);
        g.dispose();
        return png(img);
    }

    /** Picture-check tile i (0-8): its own colour with a white circle, square or triangle. */
    static byte[] tile(int i, int size) throws Exception {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        drawTile(img.createGraphics(), i, 0, size);
        return png(img);
    }

    /** The prompt: the four asked tiles, in order, side by side. */
    static byte[] prompt(String answer) throws Exception {
        int s = 40;
        BufferedImage img = new BufferedImage(s * answer.length(), s, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        for (int k = 0; k < answer.length(); k++) drawTile(g, answer.charAt(k) - '0', k * s, s);
        g.dispose();
        return png(img);
    }

    static void drawTile(Graphics2D g, int i, int x, int s) {
        g.setColor(TILES[i]);
        g.fillRect(x, 0, s, s);
        g.setColor(Color.WHITE);
        int m = s / 4;
        if (i % 3 == 0) g.fillOval(x + m, m, s - 2 * m, s - 2 * m);
        else if (i % 3 == 1) g.fillRect(x + m, m, s - 2 * m, s - 2 * m);
        else g.fillPolygon(new int[]{x + s / 2, x + s - m, x + m}, new int[]{m, s - m, s - m}, 3);
    }

    static byte[] png(BufferedImage img) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /**
     * An APK of the given package, built once with aapt into target/stub-apks/ and padded with an
     * uncompressed asset so that it takes many 8 KB reads.
     */
    static synchronized File apk(String pkg, int versionCode, String versionName, String label) throws Exception {
        File file = new File("target/stub-apks/" + pkg + (pkg.equals("com.game.alarm") ? "-" + versionCode : "") + ".apk");
        if (file.isFile()) return file;
        file.getParentFile().mkdirs();
        File dir = Files.createTempDirectory("stub-apk").toFile();
        File assets = new File(dir, "assets");
        assets.mkdirs();
        File manifest = new File(dir, "AndroidManifest.xml");
        FileOutputStream out = new FileOutputStream(manifest);
        out.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
                + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\"" + versionName + "\">\n"
                + "  <uses-sdk android:minSdkVersion=\"9\" android:targetSdkVersion=\"21\" />\n"
                + "  <application android:label=\"" + label + "\" />\n</manifest>\n").getBytes("UTF-8"));
        out.close();
        byte[] pad = new byte[256 * 1024];
        new Random(pkg.hashCode() + versionCode).nextBytes(pad);
        out = new FileOutputStream(new File(assets, "pad.bin"));
        out.write(pad);
        out.close();
        File tmp = new File(dir, "out.apk");
        Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-A", assets.getPath(),
                "-0", "bin", "-I", FRAMEWORK, "-F", tmp.getPath()).redirectErrorStream(true).start();
        InputStream in = p.getInputStream();
        String log = new String(ApiServer.readAll(in), "UTF-8");
        if (p.waitFor() != 0 || !tmp.isFile()) throw new IllegalStateException("aapt failed for " + pkg + ": " + log);
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        new File(assets, "pad.bin").delete();
        assets.delete();
        manifest.delete();
        dir.delete();
        return file;
    }
}
