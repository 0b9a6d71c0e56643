/*
 * Turns a radio button choice in a CarSetView into a vehicle setting sent through the bleCTools
 * object. The id of the checked button picks one of three branches, and the view's viewID then
 * picks the setting. Some settings first store a value in a shared mPhoneApplication field and
 * then call sendJsonSate(0). Others send an event code and value directly with sendEventSate. The
 * listener keeps no state of its own: it reads viewID and mPhoneApplication from its CarSetView at
 * the moment of each change, so viewID must be set before the user checks a button.
 */
package com.jaltato.hbcar.views

import android.widget.RadioGroup
import com.jaltato.hbcar.R
import com.jaltato.hbcar.views.CarSetView.ItemType

internal class RadioGroupChangeListener(private val carSetView: CarSetView) : RadioGroup.OnCheckedChangeListener {
    /**
     * i is the id of the newly checked button. An id other than the three checkRadioButton ids, or
     * a viewID with no matching case, falls through every branch and sends nothing.
     */
    override fun onCheckedChanged(group: RadioGroup?, i: Int) {
        if (i == R.id.checkRadioButton1) {
            // First button: cases are tested in order and the first match wins. For viewID 4,
            // start type takes 0, 1 and 2 for buttons one to three.
            if (carSetView.viewID != null && carSetView.viewID == 4) {
                carSetView.mPhoneApplication?.yb_card_startType = 0
                carSetView.mPhoneApplication?.bleCTools?.sendJsonSate(0)
            } else {
                if (carSetView.viewID != null && carSetView.viewID == 5) {
                    // Car find type has only two choices, 0 and 1; the third-button branch has no
                    // viewID 5 case, so a third button here sends nothing.
                    carSetView.mPhoneApplication?.yb_card_carFindType = 0
                    carSetView.mPhoneApplication?.bleCTools?.sendJsonSate(0)
                } else {
                    if (carSetView.viewID != null && carSetView.viewID == 6) {
                        // The value is not the button's index here: viewID 6 stores warnType 1, 0
                        // and 2 for buttons one to three.
                        carSetView.mPhoneApplication?.yb_card_warnType = 1
                        carSetView.mPhoneApplication?.bleCTools?.sendJsonSate(0)
                    } else {
                        if (carSetView.viewID != null && carSetView.viewID == 12) {
                            // Auto flame values step by two per button: 1, 3 and 5 for buttons one
                            // to three.
                            carSetView.mPhoneApplication?.yb_card_autoFlame = 1
                            carSetView.mPhoneApplication?.bleCTools?.sendJsonSate(0)
                        } else {
                            if (carSetView.viewID != null && carSetView.viewID == 11) {
                                // Key start type takes 1, 2 and 3 for buttons one to three.
                                carSetView.mPhoneApplication?.yb_card_carKeyStarType = 1
                                carSetView.mPhoneApplication?.bleCTools?.sendJsonSate(0)
                            } else {
                                if (carSetView.viewID != null && carSetView.viewID == 17) {
                                    // viewID 17 writes the same field with the same values as
                                    // viewID 11, so both views drive one shared setting.
                                    carSetView.mPhoneApplication?.yb_card_carKeyStarType = 1
                                    carSetView.mPhoneApplication?.bleCTools?.sendJsonSate(0)
                                } else if (carSetView.viewID != null && carSetView.viewID == 20) {
                                    carSetView.mPhoneApplication?.yb_card_beenp = 0
                                    // Unlike the cases above, beenp is sent at once with event
                                    // code 15 and the value just stored, rather than through
                                    // sendJsonSate. It takes 0, 1 and 2 for buttons one to three.
                                    carSetView.mPhoneApplication?.bleCTools?.sendEventSate(15, carSetView.mPhoneApplication?.yb_card_beenp!!)
                                } else if (carSetView.viewID != null && carSetView.viewID == ItemType.XUNHANGMODE.type) {
                                    // The ItemType cases store nothing in mPhoneApplication and
                                    // only send an event code with a value. For events 18, 19 and
                                    // 20 the first button sends 1 and the second sends 0.
                                    carSetView.mPhoneApplication?.bleCTools?.sendEventSate(18, 1)
                                } else if (carSetView.viewID != null && carSetView.viewID == ItemType.STARMODE.type) {
                                    // Event 17 gets 1, 2 or 3 for buttons one to three.
                                    carSetView.mPhoneApplication?.bleCTools?.sendEventSate(17, 1)
                                } else if (carSetView.viewID != null && carSetView.viewID == ItemType.DAOCHECAR.type) {
                                    carSetView.mPhoneApplication?.bleCTools?.sendEventSate(19, 1)
                                } else if (carSetView.viewID != null && carSetView.viewID == ItemType.TCSMODE.type) {
                                    carSetView.mPhoneApplication?.bleCTools?.sendEventSate(20, 1)
                                } else if (carSetView.viewID != null && carSetView.viewID == ItemType.VOLTAGEL.type) {
                                    // Each choice makes two sends, sendBeterryNumber(0, n) and
                                    // then event 12. The pairs are 48 with 18, 60 with 19 and 72
                                    // with 20 for buttons one to three.
                                    carSetView.mPhoneApplication?.bleCTools?.sendBeterryNumber(0, 48)
                                    carSetView.mPhoneApplication?.bleCTools?.sendEventSate(12, 18)
                                }
                            }
                        }
                    }
                }
            }
        } else if (i == R.id.checkRadioButton2) {
            // Second button: the same viewID cases as the first branch, with the second value of
            // each series.
            if (carSetView.viewID != null && carSetView.viewID == 4) {
                carSetView.mPhoneApplication?.yb_card_startType = 1
                carSetView.mPhoneApplication?.bleCTools?.sendJsonSate(0)
            } else {
                if (carSetView.viewID != null && carSetView.viewID == 5) {
                    carSetView.mPhoneApplication?.yb_card_carFindType = 1
                    carSetView.mPhoneApplication?.bleCTools?.sendJsonSate(0)
                } else {
                    if (carSetView.viewID != null && carSetView.viewID == 6) {
                        carSetView.mPhoneApplication?.yb_card_warnType = 0
                        carSetView.mPhoneApplication?.bleCTools?.sendJsonSate(0)
                    } else {
                        if (carSetView.viewID != null && carSetView.viewID == 12) {
                            carSetView.mPhoneApplication?.yb_card_autoFlame = 3
                            carSetView.mPhoneApplication?.bleCTools?.sendJsonSate(0)
                        } else {
                            if (carSetView.viewID != null && carSetView.viewID == 11) {
                                carSetView.mPhoneApplication?.yb_card_carKeyStarType = 2
                                carSetView.mPhoneApplication?.bleCTools?.sendJsonSate(0)
                            } else {
                                if (carSetView.viewID != null && carSetView.viewID == 17) {
                                    carSetView.mPhoneApplication?.yb_card_carKeyStarType = 2
                                    carSetView.mPhoneApplication?.bleCTools?.sendJsonSate(0)
                                } else if (carSetView.viewID != null && carSetView.viewID == 20) {
                                    carSetView.mPhoneApplication?.yb_card_beenp = 1
                                    carSetView.mPhoneApplication?.bleCTools?.sendEventSate(15, carSetView.mPhoneApplication?.yb_card_beenp!!)
                                } else if (carSetView.viewID != null && carSetView.viewID == ItemType.XUNHANGMODE.type) {
                                    // Here the second button sends 0, the reverse of the first
                                    // button's 1.
                                    carSetView.mPhoneApplication?.bleCTools?.sendEventSate(18, 0)
                                } else if (carSetView.viewID != null && carSetView.viewID == ItemType.STARMODE.type) {
                                    carSetView.mPhoneApplication?.bleCTools?.sendEventSate(17, 2)
                                } else if (carSetView.viewID != null && carSetView.viewID == ItemType.DAOCHECAR.type) {
                                    carSetView.mPhoneApplication?.bleCTools?.sendEventSate(19, 0)
                                } else if (carSetView.viewID != null && carSetView.viewID == ItemType.TCSMODE.type) {
                                    carSetView.mPhoneApplication?.bleCTools?.sendEventSate(20, 0)
                                } else if (carSetView.viewID != null && carSetView.viewID == ItemType.VOLTAGEL.type) {
                                    carSetView.mPhoneApplication?.bleCTools?.sendBeterryNumber(0, 60)
                                    carSetView.mPhoneApplication?.bleCTools?.sendEventSate(12, 19)
                                }
                            }
                        }
                    }
                }
            }
        } else if (i == R.id.checkRadioButton3) {
            // Third button: the numeric cases appear in a different order. Because viewID can
            // equal at most one of 4, 11, 12, 6, 17 and 20, the order changes nothing for them.
            if (carSetView.viewID != null && carSetView.viewID == 4) {
                carSetView.mPhoneApplication?.yb_card_startType = 2
                carSetView.mPhoneApplication?.bleCTools?.sendJsonSate(0)
            } else {
                if (carSetView.viewID != null && carSetView.viewID == 11) {
                    carSetView.mPhoneApplication?.yb_card_carKeyStarType = 3
                    carSetView.mPhoneApplication?.bleCTools?.sendJsonSate(0)
                } else {
                    if (carSetView.viewID != null && carSetView.viewID == 12) {
                        carSetView.mPhoneApplication?.yb_card_autoFlame = 5
                        carSetView.mPhoneApplication?.bleCTools?.sendJsonSate(0)
                    } else {
                        if (carSetView.viewID != null && carSetView.viewID == 6) {
                            carSetView.mPhoneApplication?.yb_card_warnType = 2
                            carSetView.mPhoneApplication?.bleCTools?.sendJsonSate(0)
                        } else {
                            if (carSetView.viewID != null && carSetView.viewID == 17) {
                                carSetView.mPhoneApplication?.yb_card_carKeyStarType = 3
                                carSetView.mPhoneApplication?.bleCTools?.sendJsonSate(0)
                            } else if (carSetView.viewID != null && carSetView.viewID == 20) {
                                carSetView.mPhoneApplication?.yb_card_beenp = 2
                                carSetView.mPhoneApplication?.bleCTools?.sendEventSate(15, carSetView.mPhoneApplication?.yb_card_beenp!!)
                            } else if (carSetView.viewID != null && carSetView.viewID == ItemType.XUNHANGMODE.type) {
                                // no third option for this mode
                            } else if (carSetView.viewID != null && carSetView.viewID == ItemType.STARMODE.type) {
                                // Of the ItemType cases, only STARMODE and VOLTAGEL send anything
                                // for a third button. The others have empty branches.
                                carSetView.mPhoneApplication?.bleCTools?.sendEventSate(17, 3)
                            } else if (carSetView.viewID != null && carSetView.viewID == ItemType.DAOCHECAR.type) {
                                // no third option for this mode
                            } else if (carSetView.viewID != null && carSetView.viewID == ItemType.TCSMODE.type) {
                                // no third option for this mode
                            } else if (carSetView.viewID != null && carSetView.viewID == ItemType.VOLTAGEL.type) {
                                // The third pair: 72 with event value 20.
                                carSetView.mPhoneApplication?.bleCTools?.sendBeterryNumber(0, 72)
                                carSetView.mPhoneApplication?.bleCTools?.sendEventSate(12, 20)
                            }
                        }
                    }
                }
            }
        }
    }
}
