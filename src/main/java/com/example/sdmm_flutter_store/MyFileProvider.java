/*
 * Subclasses FileProvider without adding or overriding any behaviour.
 */
package com.example.sdmm_flutter_store;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
