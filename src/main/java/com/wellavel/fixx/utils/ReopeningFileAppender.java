package com.wellavel.fixx.utils;

import java.io.File;

import org.apache.log4j.FileAppender;
import org.apache.log4j.spi.LoggingEvent;

/**
 * A log4j FileAppender that opens its file again when it has been deleted, so that a log that is deleted
 * and then written again (MigrationAction deletes migration.log before each import) holds only the new lines.
 */
public class ReopeningFileAppender extends FileAppender {

	protected void subAppend(LoggingEvent event) {
		if (fileName != null && !new File(fileName).exists()) {
			activateOptions();
		}
		super.subAppend(event);
	}
}
