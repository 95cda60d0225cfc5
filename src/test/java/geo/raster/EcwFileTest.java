/*
 * Checks the ECW reader against a small image with an .eww world file beside it. It covers the
 * reported geometry, the shared window check, and that repeated window and updateImage calls leave
 * no file descriptors open. It also checks that open works on a blank object given a file name,
 * and that a missing file leaves the extent null while window and updateImage return null.
 */
package geo.raster;

import static geo.raster.GeoRasterFileTest.assertWindowOfPart;
import static geo.raster.GeoRasterFileTest.testImage;
import static geo.raster.GeoRasterFileTest.writeWorldFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.sun.management.UnixOperatingSystemMXBean;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Through the ECW SDK stand-in in stubs/: a PNG saved as .ecw, with its .eww. */
public class EcwFileTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * 5 x 5 cells of 10 units from origin (1000, 5000), so the extent is 1000..1040 x 4960..5000,
   * the geometry assertWindowOfPart expects; returns the .ecw path.
   */
  private String writeEcw() throws IOException {
    ImageIO.write(testImage(5, 5), "png", tmp.newFile("map.ecw"));
    writeWorldFile(tmp.newFile("map.eww"), 10, 0, 0, -10, 1000, 5000);
    return tmp.getRoot() + File.separator + "map.ecw";
  }

  @Test
  public void opensAndWindowsAnEcw() throws IOException {
    GeoRasterFile ecw = GeoRasterFile.createFile(writeEcw()).open();
    assertEquals(5, ecw.getWidth());
    assertEquals(5, ecw.getHeight());
    assertEquals(3, ecw.getNumBands());
    assertEquals(-10, ecw.getCellIncrementY(), 0);
    assertWindowOfPart(ecw);
  }

  private static long openFiles() {
    // The cast holds only on JVMs whose operating-system MXBean is the Unix one; elsewhere it
    // throws ClassCastException.
    return ((UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getOpenFileDescriptorCount();
  }

  /** A scale of 0.001 gives a 0 x 0 image, which fails after the decoder is opened. */
  @Test
  public void windowAndUpdateImageCloseTheDecoder() throws IOException {
    GeoRasterFile ecw = GeoRasterFile.createFile(writeEcw()).open();
    Rectangle2D viewport = ecw.getExtent();
    // One call before the count, so anything opened once on first use is already included in
    // before.
    ecw.window(viewport, 1);
    long before = openFiles();
    for (int i = 0; i < 5; i++) {
      ecw.window(viewport, 1);
      ecw.window(viewport, 0.001);
      ecw.updateImage(null, viewport, 1);
      ecw.updateImage(null, viewport, 0.001);
    }
    assertEquals(before, openFiles());
  }

  @Test
  public void opensTheNamedFileOnABlankObject() throws IOException {
    assertEquals(new Rectangle2D.Double(1000, 4960, 40, 40), new EcwFile().open(writeEcw()).getExtent());
  }

  @Test
  public void missingEcwLeavesExtentNull() throws IOException {
    GeoRasterFile ecw = GeoRasterFile.createFile(tmp.getRoot() + File.separator + "none.ecw");
    // Opening a missing file doesn't throw; it returns the same object.
    assertSame(ecw, ecw.open());
    assertNull(ecw.getExtent());
    Rectangle2D viewport = new Rectangle2D.Double(1000, 4960, 40, 40);
    assertNull(ecw.window(viewport, 1));
    assertNull(ecw.updateImage(null, viewport, 1));
  }

}
