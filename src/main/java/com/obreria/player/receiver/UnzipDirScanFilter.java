/*
 * Applies the same test as UnzipDirFilter, directories ending with "-unzip", and
 * ResourceLookupTask uses it on each first-level folder of the volume.
 */
package com.obreria.player.receiver;

import java.io.File;
import java.io.FilenameFilter;

final class UnzipDirScanFilter implements FilenameFilter
{
  final ResourceLookupTask task;

  UnzipDirScanFilter(ResourceLookupTask task)
  {
    this.task = task;
  }

  @Override
  public boolean accept(File dir, String filename)
  {
    File file = new File(dir + "/" + filename );
    return filename.endsWith("-unzip")&&file.isDirectory();
  }
}
