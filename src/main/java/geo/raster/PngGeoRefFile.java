package geo.raster;

/**
 * PNG georeferenced by its .pgw world file.
 */
public class PngGeoRefFile extends TifGeoRefFile {

  /**
   * Everything is TifGeoRefFile's; createFile picks this class for .png names.
   */
  public PngGeoRefFile(String fileName) {
    super(fileName);
  }

}
