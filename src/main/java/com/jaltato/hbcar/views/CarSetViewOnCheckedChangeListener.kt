/*
 * Turns user taps on the car settings switches into state changes on the application object and
 * commands sent through its BLE helper. CarSetView supplies the item id, the application object,
 * the context and the hint dialogs. The listener reads viewID and picks a branch. Most branches
 * store 1 or 0 in a yb_card_* field, then send that value with sendEventSate or push the full
 * state with sendJsonSate. Some branches open a hint dialog instead of changing anything. The time
 * and navigation switches also keep their value as a preference through spHelper.
 */
package com.jaltato.hbcar.views

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioGroup
import com.jaltato.hbcar.R
import com.jaltato.hbcar.utils.HBDialogUtils

/**
 * Each instance is bound to one CarSetView, and that view's viewID decides which setting every
 * checked change controls.
 */
internal class CarSetViewOnCheckedChangeListener(private val carSetView: CarSetView) : CompoundButton.OnCheckedChangeListener {
    /**
     * Runs after the switch has already flipped, so isChecked is the new position. Branches that
     * open a dialog instead store nothing, and the stored field then differs from the switch
     * position.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Only react to changes made by the user
        if (buttonView.isPressed) {
            // viewID is nullable. A null id, or an id with no branch below, does nothing.
            val id = carSetView.viewID
            // when takes the first matching branch, so an ItemType value equal to an earlier
            // literal would be handled by that literal's branch instead of its own.
            when (id) {
                null -> {
                }
                // car bluetooth connection
                1 -> if (isChecked) {
                    // Turning the switch on writes 0 to yb_card_carbtConnect and then sends the
                    // whole state with sendJsonSate(0). Turning it off only opens the connection
                    // dialog and leaves the field as it was.
                    if (carSetView.mPhoneApplication != null) {
                        carSetView.mPhoneApplication!!.yb_card_carbtConnect = 0
                        if (carSetView.mPhoneApplication!!.bleCTools != null) {
                            carSetView.mPhoneApplication!!.bleCTools!!.sendJsonSate(0)
                        }
                    }
                } else {
                    carSetView.showBtConncetHinidialog()
                }
                // speed warning switch
                7 -> {
                    // The field is set first and read back for the send below. Checking gives
                    // sendEventSate(2, 1) and unchecking gives sendEventSate(2, 0).
                    if (isChecked) {
                        if (carSetView.mPhoneApplication != null) {
                            carSetView.mPhoneApplication!!.yb_card_carspeedWarnSwitch = 1
                        }
                    } else {
                        if (carSetView.mPhoneApplication != null) {
                            carSetView.mPhoneApplication!!.yb_card_carspeedWarnSwitch = 0
                        }
                    }
                    if (carSetView.mPhoneApplication != null) {
                        if (carSetView.mPhoneApplication!!.bleCTools != null) {
                            carSetView.mPhoneApplication!!.bleCTools!!.sendEventSate(2, carSetView.mPhoneApplication!!.yb_card_carspeedWarnSwitch!!)
                        }
                    }
                }
                // one key state
                3 -> if (isChecked) {
                    // Enabling is refused while yb_card_carbtConnectState is 1. The hint dialog
                    // opens and nothing is stored or sent.
                    if (carSetView.mPhoneApplication != null && carSetView.mPhoneApplication!!.yb_card_carbtConnectState == 1) {
                        carSetView.showBtHinidialog()
                    } else {
                        if (carSetView.mPhoneApplication != null) {
                            carSetView.mPhoneApplication!!.yb_card_oneKeyState = 1
                            if (carSetView.mPhoneApplication!!.bleCTools != null) {
                                carSetView.mPhoneApplication!!.bleCTools!!.sendEventSate(6, carSetView.mPhoneApplication!!.yb_card_oneKeyState!!)
                            }
                        }
                    }
                } else {
                    // Disabling is blocked while getYiBiaoDeviceMsg(10, 0) returns 0. The dialog
                    // opens and yb_card_oneKeyState keeps its old value. The send below still
                    // runs, so a stored 1 goes out again as sendEventSate(6, 1).
                    if (carSetView.mPhoneApplication != null && carSetView.mPhoneApplication!!.getYiBiaoDeviceMsg(10, 0) == 0) {
                        carSetView.showOneKeyHinidialog()
                    } else {
                        if (carSetView.mPhoneApplication != null) {
                            carSetView.mPhoneApplication!!.yb_card_oneKeyState = 0
                        }
                    }
                    if (carSetView.mPhoneApplication != null) {
                        if (carSetView.mPhoneApplication!!.bleCTools != null) {
                            carSetView.mPhoneApplication!!.bleCTools!!.sendEventSate(6, carSetView.mPhoneApplication!!.yb_card_oneKeyState!!)
                        }
                    }
                }
                // Works like the plain switches: 1 or 0 is stored in yb_card_DCFState, then sent
                // as event 0x39 with that same value.
                CarSetView.ItemType.CAR_SET_SET_DCF.type -> if (isChecked) {
                    if (carSetView.mPhoneApplication != null) {
                        carSetView.mPhoneApplication!!.yb_card_DCFState = 1
                        if (carSetView.mPhoneApplication!!.bleCTools != null) {
                            carSetView.mPhoneApplication!!.bleCTools!!.sendEventSate(0x39, carSetView.mPhoneApplication!!.yb_card_DCFState!!)
                        }
                    }
                } else {
                    if (carSetView.mPhoneApplication != null) {
                        carSetView.mPhoneApplication!!.yb_card_DCFState = 0
                        if (carSetView.mPhoneApplication!!.bleCTools != null) {
                            carSetView.mPhoneApplication!!.bleCTools!!.sendEventSate(0x39, carSetView.mPhoneApplication!!.yb_card_DCFState!!)
                        }
                    }
                }
                // Stores through setEBA3Msg instead of a field. Event 0x42 is sent with a literal
                // 1 or 0, equal to the third argument passed to setEBA3Msg.
                CarSetView.ItemType.CAR_SET_SET_GGDADENG.type -> if (isChecked) {
                    if (carSetView.mPhoneApplication != null) {
                        carSetView.mPhoneApplication!!.setEBA3Msg(0, 0, 1)
                        if (carSetView.mPhoneApplication!!.bleCTools != null) {
                            carSetView.mPhoneApplication!!.bleCTools!!.sendEventSate(0x42, 1)
                        }
                    }
                } else {
                    if (carSetView.mPhoneApplication != null) {
                        carSetView.mPhoneApplication!!.setEBA3Msg(0, 0, 0)
                        if (carSetView.mPhoneApplication!!.bleCTools != null) {
                            carSetView.mPhoneApplication!!.bleCTools!!.sendEventSate(0x42, 0)
                        }
                    }
                }
                // time sync switch
                8 -> {
                    if (isChecked) {
                        if (carSetView.mPhoneApplication != null) {
                            carSetView.mPhoneApplication!!.yb_card_cartimeSwitch = 1
                        }
                        // The choice is also kept under the preference key sp_time_yb_sync as 1 or
                        // 0.
                        carSetView.mPhoneApplication!!.spHelper.setParameter("sp_time_yb_sync", 1)
                        if (carSetView.mPhoneApplication != null) {
                            if (carSetView.mPhoneApplication!!.bleCTools != null) {
                                // Checking sends the time sync first and the event 7 update after
                                // it. Unchecking sends only event 7 with 0.
                                carSetView.mPhoneApplication!!.bleCTools!!.sendTimeSyn()
                            }
                        }
                    } else {
                        if (carSetView.mPhoneApplication != null) {
                            carSetView.mPhoneApplication!!.yb_card_cartimeSwitch = 0
                        }
                        carSetView.mPhoneApplication!!.spHelper.setParameter("sp_time_yb_sync", 0)
                    }
                    // Runs for both positions and sends yb_card_cartimeSwitch as just stored.
                    if (carSetView.mPhoneApplication != null) {
                        if (carSetView.mPhoneApplication!!.bleCTools != null) {
                            carSetView.mPhoneApplication!!.bleCTools!!.sendEventSate(7, carSetView.mPhoneApplication!!.yb_card_cartimeSwitch!!)
                        }
                    }
                }
                // navigation sync switch
                9 -> if (isChecked) {
                    if (carSetView.mPhoneApplication != null) {
                        carSetView.mPhoneApplication!!.yb_card_carnaviSwitch = 1
                    }
                    // Navigation sync stores the flag and the sp_navi_yb_sync preference, but
                    // nothing is sent over BLE for this switch.
                    carSetView.mPhoneApplication!!.spHelper.setParameter("sp_navi_yb_sync", 1)
                } else {
                    if (carSetView.mPhoneApplication != null) {
                        carSetView.mPhoneApplication!!.yb_card_carnaviSwitch = 0
                    }
                    carSetView.mPhoneApplication!!.spHelper.setParameter("sp_navi_yb_sync", 0)
                }
                // day mode switch
                10 -> {
                    // Day mode stores 1 or 0 and then sends it as event 3, in the same pattern as
                    // the speed warning switch.
                    if (isChecked) {
                        if (carSetView.mPhoneApplication != null) {
                            carSetView.mPhoneApplication!!.yb_card_cardaymodeSwitch = 1
                        }
                    } else {
                        if (carSetView.mPhoneApplication != null) {
                            carSetView.mPhoneApplication!!.yb_card_cardaymodeSwitch = 0
                        }
                    }
                    if (carSetView.mPhoneApplication != null) {
                        if (carSetView.mPhoneApplication!!.bleCTools != null) {
                            carSetView.mPhoneApplication!!.bleCTools!!.sendEventSate(3, carSetView.mPhoneApplication!!.yb_card_cardaymodeSwitch!!)
                        }
                    }
                }
                // distance-based automatic switch; the hint page is shown once first
                11 -> if (isChecked) {
                    // iswuganViewHini records whether the hint page has been shown. On the first
                    // check it is set to true and the web dialog opens with a confirm label. No
                    // setting is stored or sent for that tap.
                    if (!carSetView.mPhoneApplication?.iswuganViewHini!!) {
                        if (carSetView.mPhoneApplication != null) {
                            carSetView.mPhoneApplication!!.iswuganViewHini = true
                        }
                        val dialogUtils = HBDialogUtils.getIntance()
                        dialogUtils?.show_webdialog(carSetView.mContext as Activity, "http://maps.example:8099/carWebWugan.html", "我已知晓")
                    } else {
                        // On later checks, a yb_card_carbtConnectState of 1 opens the Bluetooth
                        // hint instead of enabling the switch.
                        if (carSetView.mPhoneApplication != null && carSetView.mPhoneApplication!!.yb_card_carbtConnectState == 1) {
                            carSetView.showBtHinidialog()
                        } else if (carSetView.mPhoneApplication != null) {
                            if (carSetView.mPhoneApplication!!.bleCTools != null) {
                                // Enabling sets distance_auto_switch to 0 and sends mode 4. It
                                // then sets yb_card_autoFlame to 3, the value the auto flameout
                                // switch stores when on, and pushes the whole state.
                                carSetView.mPhoneApplication!!.bleCTools!!.distance_auto_switch = 0
                                carSetView.mPhoneApplication!!.bleCTools!!.sendDistanceAuto(4)
                            }
                            carSetView.mPhoneApplication!!.yb_card_autoFlame = 3
                            if (carSetView.mPhoneApplication!!.bleCTools != null) {
                                carSetView.mPhoneApplication!!.bleCTools!!.sendJsonSate(0)
                            }
                        }
                    }
                } else {
                    if (carSetView.mPhoneApplication != null) {
                        if (carSetView.mPhoneApplication!!.bleCTools != null) {
                            // Disabling sets distance_auto_switch to 1 and sends mode 3.
                            // yb_card_autoFlame is left as it is, and no full-state push follows.
                            carSetView.mPhoneApplication!!.bleCTools!!.distance_auto_switch = 1
                            carSetView.mPhoneApplication!!.bleCTools!!.sendDistanceAuto(3)
                        }
                    }
                }
                // auto flameout
                12 -> {
                    // Auto flameout stores 3 when on and 0 when off. It reports the change by
                    // sending the whole state with sendJsonSate(0), not a single event.
                    if (isChecked) {
                        if (carSetView.mPhoneApplication != null) {
                            carSetView.mPhoneApplication!!.yb_card_autoFlame = 3
                        }
                    } else {
                        if (carSetView.mPhoneApplication != null) {
                            carSetView.mPhoneApplication!!.yb_card_autoFlame = 0
                        }
                    }
                    if (carSetView.mPhoneApplication != null) {
                        if (carSetView.mPhoneApplication!!.bleCTools != null) {
                            carSetView.mPhoneApplication!!.bleCTools!!.sendJsonSate(0)
                        }
                    }
                    // Both positions set car_set_radioGrop to GONE, so any user change of this
                    // switch hides the radio group.
                    if (isChecked) {
                        run { (carSetView.findViewById(R.id.car_set_radioGrop) as RadioGroup).visibility = View.GONE }
                    } else {
                        run { (carSetView.findViewById(R.id.car_set_radioGrop) as RadioGroup).visibility = View.GONE }
                    }
                }
                // car speaker box
                13 -> {
                    // The speaker box state is stored as 1 or 0 and then sent as event 0x08.
                    if (isChecked) {
                        if (carSetView.mPhoneApplication != null) {
                            carSetView.mPhoneApplication!!.yb_card_carSpk_box = 1
                        }
                    } else {
                        if (carSetView.mPhoneApplication != null) {
                            carSetView.mPhoneApplication!!.yb_card_carSpk_box = 0
                        }
                    }
                    if (carSetView.mPhoneApplication != null) {
                        if (carSetView.mPhoneApplication!!.bleCTools != null) {
                            carSetView.mPhoneApplication!!.bleCTools!!.sendEventSate(0x08, carSetView.mPhoneApplication!!.yb_card_carSpk_box!!)
                        }
                    }
                }
                // No field is stored for this item. The values sent with event 0x09 are 0x01 for
                // on and 0x10 for off, not 1 and 0.
                14 -> if (isChecked) {
                    if (carSetView.mPhoneApplication != null) {
                        if (carSetView.mPhoneApplication!!.bleCTools != null) {
                            carSetView.mPhoneApplication!!.bleCTools!!.sendEventSate(0x09, 0x01)
                        }
                    }
                } else {
                    if (carSetView.mPhoneApplication != null) {
                        if (carSetView.mPhoneApplication!!.bleCTools != null) {
                            carSetView.mPhoneApplication!!.bleCTools!!.sendEventSate(0x09, 0x10)
                        }
                    }
                }
                // bluetooth HID connection
                18 -> if (isChecked) {
                    // Checking sends event 0x0e with 1 and pauses. It then asks the helper to open
                    // the HID connection to its mCureentdevice. Unchecking only sends event 0x0e
                    // with 0 and does not disconnect anything here.
                    if (carSetView.mPhoneApplication != null) {
                        if (carSetView.mPhoneApplication!!.bleCTools != null) {
                            carSetView.mPhoneApplication!!.bleCTools!!.sendEventSate(0x0e, 1)
                        }
                    }
                    // Thread.sleep blocks the thread that delivers this callback for 300 ms, which
                    // for a view listener is normally the main thread. This keeps the event and
                    // the hid_connect call at least that far apart.
                    Thread.sleep(300)
                    if (carSetView.mPhoneApplication != null) {
                        if (carSetView.mPhoneApplication!!.bleCTools != null) {
                            carSetView.mPhoneApplication!!.bleCTools!!.hid_connect(carSetView.mPhoneApplication!!.bleCTools!!.mCureentdevice)
                        }
                    }
                } else {
                    if (carSetView.mPhoneApplication != null) {
                        if (carSetView.mPhoneApplication!!.bleCTools != null) {
                            carSetView.mPhoneApplication!!.bleCTools!!.sendEventSate(0x0e, 0)
                        }
                    }
                }
                else -> {
                }
            }
        }
    }
}
