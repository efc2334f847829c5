/*
 * Runs the "home" or "back" action, compared without case, on the handler's thread by walking the
 * element tree and ending one association; other values do nothing.
 */
package com.obreria.playercomponents.components;

import android.os.Handler;
import android.os.Message;

import com.obreria.playercomponents.core.Element;

class NavigateHandler extends Handler {

    final Navigate navigate;

    NavigateHandler(Navigate navigate) {
        this.navigate = navigate;
    }

    @Override
    public void handleMessage(Message msg) {

        if (msg.obj instanceof String) {

            String action = (String) msg.obj;
            if ("home".equalsIgnoreCase(action)) {

                Element rootElement = this.navigate.element;
                Element assocParent = null;

                // 向上查找，记录最上层的关联父元素
                while (rootElement.getParent() != null || rootElement.getAssociationParent() != null) {
                    Element parent = rootElement.getParent();
                    rootElement = rootElement.getAssociationParent();
                    if (rootElement != null) {
                        assocParent = rootElement;
                    }

                    // When both links exist, the walk follows the parent, so an association parent
                    // met on the way is recorded but not climbed.
                    if (parent != null) {
                        rootElement = parent;
                    }
                }

                if (assocParent != null) {
                    assocParent.endAssociation();
                }

                return;
            }

            if ("back".equalsIgnoreCase(action)) {

                Element parent = this.navigate.element;
                Element result = null;

                // The search starts at the element's parent, not at the element itself, and stops
                // at the nearest ancestor that has an association parent.
                while ((parent = parent.getParent()) != null) {
                    if (parent.getAssociationParent() != null) {
                        result = parent.getAssociationParent();
                        break;
                    }
                }

                if (result != null) {
                    result.endAssociation();
                }

                return;
            }
        }
    }

}
