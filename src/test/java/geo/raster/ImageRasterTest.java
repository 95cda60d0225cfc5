/*
 * Opens each image-based reader on files written into a temporary folder. The files are a GeoTIFF
 * with pixel-scale and tiepoint tags, a PNG with a rotated world file, a JPEG 2000 with its world
 * file, and a JPEG and a plain TIFF with no georeferencing, which must throw IOException. The
 * GeoTIFF goes through assertWindowOfPart, so its tags must give the same 1000..1040 x 4960..5000
 * geometry as the ECW test.
 */
package geo.raster;

import static geo.raster.GeoRasterFileTest.assertWindowOfPart;
import static geo.raster.GeoRasterFileTest.testImage;
import static geo.raster.GeoRasterFileTest.writeWorldFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.GeoTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.plugins.tiff.TIFFTagSet;
import javax.imageio.stream.ImageOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** GeoTiffFile, the world-file rasters and GeoJp2KFile. */
public class ImageRasterTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private String path(String name) {
    return tmp.getRoot() + File.separator + name;
  }

  private void writeGeoTiff(File file) throws IOException {
    ImageWriter writer = null;
    // Picks the JDK's TIFF writer by its native metadata format, the one that accepts
    // TIFFDirectory.getAsMetadata.
    for (Iterator<ImageWriter> it = ImageIO.getImageWritersByFormatName("tiff"); it.hasNext(); ) {
      ImageWriter w = it.next();
      if ("javax_imageio_tiff_image_1.0".equals(w.getOriginatingProvider().getNativeImageMetadataFormatName()))
        writer = w;
    }
    TIFFDirectory dir = new TIFFDirectory(new TIFFTagSet[] {BaselineTIFFTagSet.getInstance(), GeoTIFFTagSet.getInstance()}, null);
    GeoTIFFTagSet geo = GeoTIFFTagSet.getInstance();
    // Scale 10 both ways; GeoTiffFile negates the y value, giving cellIncrementY -10.
    dir.addTIFFField(new TIFFField(geo.getTag(GeoTIFFTagSet.TAG_MODEL_PIXEL_SCALE), TIFFTag.TIFF_DOUBLE, 3,
                                   new double[] {10, 10, 0}));
    dir.addTIFFField(new TIFFField(geo.getTag(GeoTIFFTagSet.TAG_MODEL_TIE_POINT), TIFFTag.TIFF_DOUBLE, 6,
                                   new double[] {1, 2, 0, 1010, 4980, 0}));
    try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
      writer.setOutput(out);
      writer.write(new IIOImage(testImage(5, 5), null, dir.getAsMetadata()));
    }
  }

  @Test
  public void opensAndWindowsAGeoTiff() throws IOException {
    writeGeoTiff(tmp.newFile("geo.tif"));
    // jai-imageio registers a second TIFF reader, which doesn't give the GeoTIFF tags: put it first.
    IIORegistry registry = IIORegistry.getDefaultInstance();
    ImageReaderSpi jdk = null, other = null;
    for (Iterator<ImageReaderSpi> it = registry.getServiceProviders(ImageReaderSpi.class, true); it.hasNext(); ) {
      ImageReaderSpi spi = it.next();
      if (!Arrays.asList(spi.getFormatNames()).contains("tiff"))
        continue;
      if ("javax_imageio_tiff_image_1.0".equals(spi.getNativeImageMetadataFormatName()))
        jdk = spi;
      else
        other = spi;
    }
    // Putting the other reader first makes the test fail unless GeoTiffFile searches for the JDK's
    // reader. The registry is JVM-wide, so this order stays for later tests in the same run. If no
    // other TIFF reader is registered, other stays null and setOrdering throws.
    registry.setOrdering(ImageReaderSpi.class, other, jdk);
    GeoRasterFile tif = GeoRasterFile.createFile(path("geo.tif")).open();
    assertEquals(5, tif.getWidth());
    assertEquals(3, tif.getNumBands());
    // Tiepoint (1, 2) at (1010, 4980), 10 units a cell: the origin is one cell left, two up.
    assertEquals(1000, tif.getOriginX(), 0);
    assertEquals(5000, tif.getOriginY(), 0);
    assertEquals(-10, tif.getCellIncrementY(), 0);
    assertWindowOfPart(tif);
  }

  @Test
  public void worldFileGivesGeometryWithRotation() throws IOException {
    ImageIO.write(testImage(5, 4), "png", tmp.newFile("map.png"));
    // World-file order: cellIncrementX 10, rotationFactorY 1, rotationFactorX 2, cellIncrementY
    // -10, origin (1000, 5000).
    writeWorldFile(tmp.newFile("map.pgw"), 10, 1, 2, -10, 1000, 5000);
    GeoRasterFile png = GeoRasterFile.createFile(path("map.png")).open();
    assertEquals(2, png.getRotationFactorX(), 0);
    assertEquals(1, png.getRotationFactorY(), 0);
    // Last cell (4, 3): x 10·4 + 2·3 + 1000, y 1·4 - 10·3 + 5000
    Rectangle2D extent = new Rectangle2D.Double();
    extent.setFrameFromDiagonal(1000, 5000, 1046, 4974);
    assertEquals(extent, png.getExtent());
  }

  @Test
  public void opensAJpeg2000WithItsWorldFile() throws IOException {
    // Needs an ImageIO writer for jpeg2000, which the JDK doesn't have; with none, ImageIO.write
    // returns false and the file stays empty.
    ImageIO.write(testImage(8, 6), "jpeg2000", tmp.newFile("map.jp2"));
    writeWorldFile(tmp.newFile("map.j2w"), 0.5, 0, 0, -0.5, 200, 100);
    GeoRasterFile jp2 = GeoRasterFile.createFile(path("map.jp2")).open();
    assertEquals(8, jp2.getWidth());
    assertEquals(6, jp2.getHeight());
    // The far corner is the last cell's position: 200 + 0.5·7 = 203.5 and 100 - 0.5·5 = 97.5, so
    // the extent is 3.5 x 2.5, not 4 x 3.
    assertEquals(new Rectangle2D.Double(200, 97.5, 3.5, 2.5), jp2.getExtent());
    BufferedImage image = (BufferedImage) jp2.window(jp2.getExtent(), 2);
    // At 2 pixels a unit that extent gives 7 x 5, one pixel short of the 8 x 6 image each way.
    assertEquals(7, image.getWidth());
    assertEquals(5, image.getHeight());
  }

  @Test
  public void openWithoutGeoreferencingThrows() throws IOException {
    ImageIO.write(testImage(5, 5), "jpg", tmp.newFile("map.jpg"));
    ImageIO.write(testImage(5, 5), "tiff", tmp.newFile("plain.tif"));
    // map.jpg has no .jgw, so reading its world file throws. plain.tif has neither a .tfw nor
    // GeoTIFF tags, so it goes to GeoTiffFile, which throws on the missing tags.
    for (String name : new String[] {"map.jpg", "plain.tif"}) {
      try {
        GeoRasterFile.createFile(path(name)).open();
        fail(name + " opened");
      } catch (IOException expected) {
      }
    }
  }

}
