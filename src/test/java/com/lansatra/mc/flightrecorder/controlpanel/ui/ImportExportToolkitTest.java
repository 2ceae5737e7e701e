/*
 * Checks that a template written by exportFile reads back through importFile with the same name,
 * description and properties, that importFile refuses a file without a version entry or with a
 * version it does not accept, and that templates read from this JVM's flight recorder service come
 * back modifiable with the thread sleep event enabled.
 */
package com.lansatra.mc.flightrecorder.controlpanel.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansatra.mc.flightrecorder.controlpanel.ui.messages.internal.Messages;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.RecordingOption;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.RecordingTemplate;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportExportToolkitTest {
	@TempDir
	Path m_dir;

	@Test
	void templateFileRoundTrip() throws IOException {
		RecordingTemplate template = new RecordingTemplate();
		template.setName("exported"); //$NON-NLS-1$
		template.setDescription("two options"); //$NON-NLS-1$
		RecordingOption option = new RecordingOption();
		option.setFullKeyPath("jdk.ThreadSleep.threshold"); //$NON-NLS-1$
		option.setValue("20 ms"); //$NON-NLS-1$
		template.setOption(option);
		// JUnit deletes the temporary directory after the test, so the exported file does not
		// outlive it.
		File file = m_dir.resolve("exported.jrt").toFile(); //$NON-NLS-1$

		ImportExportToolkit.exportFile(template, file);
		RecordingTemplate imported = ImportExportToolkit.importFile(file);
		assertEquals("exported", imported.getName()); //$NON-NLS-1$
		assertEquals("two options", imported.getDescription()); //$NON-NLS-1$
		// Properties are compared rather than option objects, so distinct option instances with
		// equal keys and values count as equal.
		assertEquals(template.getProperties(), imported.getProperties());
		// The import must mark the result modifiable even though the test never set that flag on
		// the exported template.
		assertTrue(imported.isModifiable());
	}

	@Test
	void fileWithoutVersionOrWithANewerOneIsRefused() throws IOException {
		// A file with an option line but no version key must fail, and the exact unsupported-file
		// message is compared.
		Path missing = Files.writeString(m_dir.resolve("missing.jrt"), "jdk.ThreadSleep.enabled=true\n"); //$NON-NLS-1$ //$NON-NLS-2$
		IOException e = assertThrows(IOException.class, () -> ImportExportToolkit.importFile(missing.toFile()));
		assertEquals(Messages.IMPORT_EXPORT_TOOLKIT_UNSUPPORTED_TEMPLATE_FILE_ERROR_MSG, e.getMessage());

		Path newer = Files.writeString(m_dir.resolve("newer.jrt"), "__RECORDING_FILE_VERSION__=1.5\n"); //$NON-NLS-1$ //$NON-NLS-2$
		e = assertThrows(IOException.class, () -> ImportExportToolkit.importFile(newer.toFile()));
		// Only the version found is checked for in the message, so the rest of its wording can
		// change.
		assertTrue(e.getMessage().contains("1.5"), e.getMessage()); //$NON-NLS-1$
	}

	@Test
	void serverTemplatesAreImportedAsModifiableTemplates() throws Exception {
		Collection<RecordingTemplate> templates = ImportExportToolkit
				.importServerTemplates(TestSupport.localJvm().getFlightRecorderService());
		assertFalse(templates.isEmpty());
		for (RecordingTemplate template : templates) {
			assertTrue(template.isModifiable());
			assertEquals("true", template.findOption("jdk.ThreadSleep.enabled").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
