/*
 * Accepts only the exact name formed by the stored base name plus ".ti"; for base "abc", "abc.ti"
 * matches and "abc.ti.bak" does not.
 */
package com.obreria.player.receiver;

import java.io.File;
import java.io.FilenameFilter;

final class TiFileFilter implements FilenameFilter
{
  final String suffix;
  final RegisterTask registerTask;

  TiFileFilter(RegisterTask task, String suffix)
  {
    this.registerTask = task;
    this.suffix = suffix;
  }

  @Override
  public boolean accept(File dir, String filename)
  {
    return filename.equals(suffix + ".ti");
  }
}
