/*
 * Checks how TemplateRecordingRepository tracks saved and unsaved templates, which template is
 * active, and which names a template may take. Templates are added with a flag that says whether
 * they count as saved. The active template falls back to the first saved one, and getAllTemplates
 * lists saved templates before unsaved ones.
 */
package com.lansatra.mc.flightrecorder.controlpanel.ui.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class TemplateRecordingRepositoryTest {

	/**
	 * Builds a named, modifiable template that is also used by TemplateComparisonTest.
	 */
	static RecordingTemplate template(String name) {
		RecordingTemplate template = new RecordingTemplate();
		template.setName(name);
		template.setModifiable(true);
		return template;
	}

	@Test
	void activeTemplateFallsBackToTheFirstSavedOne() {
		TemplateRecordingRepository repository = new TemplateRecordingRepository();
		assertNull(repository.getActive());
		RecordingTemplate saved = template("saved"); //$NON-NLS-1$
		RecordingTemplate unsaved = template("unsaved"); //$NON-NLS-1$
		// The unsaved template is added first, yet the saved one is expected to become active, so
		// the fallback looks only at saved templates.
		repository.add(unsaved, false);
		repository.add(saved, true);
		assertSame(saved, repository.getActive());
		assertTrue(saved.isActive());

		// Switching the active template is expected to clear the active flag on the one it
		// replaces.
		repository.setActive(unsaved);
		assertSame(unsaved, repository.getActive());
		assertFalse(saved.isActive());
	}

	@Test
	void unsavedTemplatesAreSavedAfterTheSavedOnesAndRemoved() {
		TemplateRecordingRepository repository = new TemplateRecordingRepository();
		RecordingTemplate first = template("first"); //$NON-NLS-1$
		RecordingTemplate second = template("second"); //$NON-NLS-1$
		repository.add(second, false);
		repository.add(first, true);
		// The saved template is listed first even though it was added second.
		assertEquals(Arrays.asList(first, second), repository.getAllTemplates());
		assertTrue(repository.isUnsaved(second));

		// Saving the unsaved template is not expected to change the order.
		repository.saveTemplate(second);
		assertFalse(repository.isUnsaved(second));
		assertEquals(Arrays.asList(first, second), repository.getAllTemplates());

		repository.remove(first);
		assertEquals(Arrays.asList(second), repository.getAllTemplates());
	}

	@Test
	void onlyTheActiveTemplateMayKeepItsName() {
		TemplateRecordingRepository repository = new TemplateRecordingRepository();
		RecordingTemplate active = template("active"); //$NON-NLS-1$
		// "other" is saved and "active" is unsaved but set active. The names of other templates
		// are refused, while the active template's own name and an unused name are allowed.
		repository.add(template("other"), true); //$NON-NLS-1$
		repository.add(active, false);
		repository.setActive(active);
		assertFalse(repository.isAllowedName("other")); //$NON-NLS-1$
		assertTrue(repository.isAllowedName("active")); //$NON-NLS-1$
		assertTrue(repository.isAllowedName("new")); //$NON-NLS-1$
	}
}
