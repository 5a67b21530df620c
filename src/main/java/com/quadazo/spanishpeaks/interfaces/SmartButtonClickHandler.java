/*
 * Callback that receives the SmartButtonModel.SmartButton that was clicked.
 */
package com.quadazo.spanishpeaks.interfaces;

import com.quadazo.spanishpeaks.model.SmartButtonModel;

public interface SmartButtonClickHandler {
    void onSmartButtonClick(SmartButtonModel.SmartButton button);
}
