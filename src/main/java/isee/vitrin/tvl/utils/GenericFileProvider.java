/*
 * Subclass of FileProvider that adds nothing and inherits its behavior unchanged.
 */
package isee.vitrin.tvl.utils;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
