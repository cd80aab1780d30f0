/*
 * Delete callback that identifies the entry by a plain String, not a model.
 */
package com.tordabex.sandbox.callbacks;

public interface DeleteSkillsInterface {
    void onDelete(String skillsModel);
}
