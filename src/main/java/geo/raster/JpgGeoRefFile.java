package geo.raster;

/**
 * JPEG georeferenced by its .jgw world file.
 */
public class JpgGeoRefFile extends TifGeoRefFile {

  /**
   * Everything is TifGeoRefFile's; createFile picks this class for .jpg names.
   */
  public JpgGeoRefFile(String fileName) {
    super(fileName);
  }

}
