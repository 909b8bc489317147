/*
 * Abstract job base that stores the sync list editor input given at construction and exposes it to
 * subclasses through getInput.
 */
package de.vw.exam.client.requirements.doors.jobs;

import de.vw.exam.client.requirements.doors.editor.SyncListEditorInput;

import org.eclipse.core.runtime.jobs.Job;

public abstract class TestCaseStateJob extends Job implements GroupableJob
{
   private final SyncListEditorInput input;

   public TestCaseStateJob(String name, SyncListEditorInput input)
   {
      super(name);
      this.input = input;
   }

   public SyncListEditorInput getInput()
   {
      return this.input;
   }
}
