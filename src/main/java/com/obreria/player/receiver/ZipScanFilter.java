/*
 * Name test for archives inside first-level folders; ResourceLookupTask then also checks each
 * match with ZipUtils.
 */
package com.obreria.player.receiver;

import java.io.File;
import java.io.FilenameFilter;

final class ZipScanFilter implements FilenameFilter
{
  final ResourceLookupTask task;

  ZipScanFilter(ResourceLookupTask task)
  {
    this.task = task;
  }

  @Override
  public boolean accept(File dir, String filename)
  {
    return filename.endsWith(".zip");
  }
}
