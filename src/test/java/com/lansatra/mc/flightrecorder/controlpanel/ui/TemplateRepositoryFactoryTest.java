package com.lansatra.mc.flightrecorder.controlpanel.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.lansatra.mc.flightrecorder.controlpanel.ui.model.RecordingOption;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.RecordingTemplate;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.TemplateRecordingRepository;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TemplateRepositoryFactoryTest {

	@AfterEach
	void removeUserFile() {
		TemplateRepositoryFactory.getRecordingTemplateFile().delete();
	}

	@Test
	void savedTemplatesComeBackFromTheUserFileAndDefaultsWithoutIt() throws IOException {
		TestSupport.workbench();
		removeUserFile();
		List<RecordingTemplate> defaults = TemplateRepositoryFactory.create().getAllTemplates();
		assertFalse(defaults.isEmpty());
		assertFalse(defaults.get(0).getOptions().isEmpty());

		TemplateRecordingRepository repository = ControlPanel.getDefault().getTemplateRepository();
		RecordingTemplate template = new RecordingTemplate();
		template.setName("mine"); //$NON-NLS-1$
		template.setDescription("saved"); //$NON-NLS-1$
		template.setModifiable(true);
		RecordingOption option = new RecordingOption();
		option.setFullKeyPath("jdk.FileRead.threshold"); //$NON-NLS-1$
		option.setValue("10 ms"); //$NON-NLS-1$
		template.setOption(option);
		repository.add(template, true);
		try {
			ControlPanel.getDefault().saveTemplateRepository();
			List<RecordingTemplate> loaded = TemplateRepositoryFactory.create().getAllTemplates();
			assertEquals(repository.getAllTemplates().size(), loaded.size());
			RecordingTemplate mine = loaded.get(loaded.size() - 1);
			assertEquals("mine", mine.getName()); //$NON-NLS-1$
			assertEquals("saved", mine.getDescription()); //$NON-NLS-1$
			assertEquals(template.getProperties(), mine.getProperties());
		} finally {
			repository.remove(template);
		}
	}
}
