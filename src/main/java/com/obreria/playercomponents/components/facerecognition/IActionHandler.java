/*
 * Callback that Face implements to forward an action and play a sound.
 */
package com.obreria.playercomponents.components.facerecognition;

import com.obreria.models.programdata.ActionData;

interface IActionHandler {
    void handleAction(ActionData actionData, String audioSrc, int audioVolume);
}
