/*
 * Callback that receives the SmartButtonModel.SmartButton clicked in a dialog.
 */
package com.quadazo.spanishpeaks.interfaces;

import com.quadazo.spanishpeaks.model.SmartButtonModel;

public interface SmartButtonDialogClickHandler {
    void SmartButtonDialogClick(SmartButtonModel.SmartButton button);
}
