/*
 * Builds a lamp control screen that turns color picks and animation choices into commands sent
 * through the host LampActivity. A color can come from typed RGB fields, a color picker or six
 * preset swatches, and all three end in the shared pick_red, pick_green and pick_blue values.
 * Typed and preset colors are sent with command 0xD1 and three bytes, while tapping an animation
 * row sends command 0xD2 with one byte. A main-thread Handler waits 200 ms after the last picker
 * or swatch change before echoing the values into the text fields and resetting the swatches.
 * onCreateView must inflate the layout before init runs, because every lookup in init reads mView.
 */
package com.jaltato.hbcar.fragments

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.jaltato.hbcar.R
import com.jaltato.hbcar.activitys.LampActivity
import com.jaltato.hbcar.views.ColorPickView
import com.jaltato.hbcar.views.CustomColorTextView

class LampFragment : Fragment() {

    /**
     * Created once in init and reused if init runs again.
     */
    private var adapter: BTListAdapter? = null

    private var mView: View? = null
    private var color_List = ArrayList<CustomColorTextView>()

    private var anim_List = ArrayList<Anim_info>()

    /**
     * 红色
     */
    private var edi_color_red: EditText? = null

    /**
     * 绿色
     */
    private var edi_color_green: EditText? = null

    /**
     * 蓝色
     */
    private var edi_color_blue: EditText? = null

    /**
     * 颜色修改
     */
    private var grb_color_set: TextView? = null

    /**
     * One buffer shared by the color and animation paths; each path overwrites only the leading
     * bytes it hands over with its count, and the fourth byte is never written here.
     */
    private var byteDates = ByteArray(4)

    /**
     * Holds the state code of the last tapped animation; -1 matches no row, because codes start at
     * 1, so nothing is highlighted until a tap.
     */
    private var Anim_State_ID = -1;


    /**
     * Every send goes through this with a safe call, so no command leaves while it is null.
     */
    var mLampActivity: LampActivity? = null


    /**
     * 动画列表
     */
    private var list_anim: ListView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mView = inflater.inflate(R.layout.lamp_fragment, container, false);
        // Runs only after mView is assigned, since init looks up all its views through mView.
        init()
        return mView!!
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }


    /**
     * 拾色器及预设颜色容器
     */
    private var mColorPickView: ColorPickView? = null
    private var lin_color: LinearLayout? = null


    private fun init() {

        edi_color_red = mView?.findViewById<EditText>(R.id.edi_color_red)
        edi_color_green = mView?.findViewById<EditText>(R.id.edi_color_green)
        edi_color_blue = mView?.findViewById<EditText>(R.id.edi_color_blue)
        grb_color_set = mView?.findViewById<TextView>(R.id.grb_color_set)
        grb_color_set?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Text that is not a whole number throws here, for example an empty field or
                // "abc".
                try {
                    pick_red = edi_color_red?.text.toString().toInt()
                    pick_green = edi_color_green?.text.toString().toInt()
                    pick_blue = edi_color_blue?.text.toString().toInt()

                } catch (e: Exception) {
                    // On a parse failure all channels fall back to 255, are written back into the
                    // fields and then sent, so bad input sends white.
                    pick_red = 255
                    pick_green = 255
                    pick_blue = 255
                    setEdiRGB()
                }

                // Out-of-range values only show a toast and return, so nothing is sent; for
                // example 300 in the red field.
                if (pick_blue!! > 255 || pick_blue!! < 0 || pick_red!! > 255 || pick_red!! < 0 || pick_green!! > 255 || pick_green!! < 0) {
                    Toast.makeText(mLampActivity, "颜色范围必须是0-255", Toast.LENGTH_SHORT).show()
                    return
                }

                // toByte keeps the low eight bits, so 200 is stored as -56 with the same bit
                // pattern 0xC8.
                byteDates[0] = pick_red!!.toByte()
                byteDates[1] = pick_green!!.toByte()
                byteDates[2] = pick_blue!!.toByte()
                mLampActivity?.sendBleCmd(0xD1, byteDates, 3)
            }
        })

        mLampActivity = activity as LampActivity?

        lin_color = mView?.findViewById<LinearLayout>(R.id.lin_color)!!
        //获取拾色器并设置颜色变化监听
        mColorPickView = mView?.findViewById(R.id.color_picker_view)
        mColorPickView?.setOnColorChangedListener(mOnColorChangedListener)

        ///////////////////////////////////初始化颜色编辑器」

        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // The six swatches share these params, so each one is 100 by 100 with a start margin of 40
        // and an equal share of the row.
        params.weight = 1.0f
        params.height = (100) //设置高度
        params.width = (100)
        params.setMarginStart(40)
        // Makes exactly six swatches with color IDs 1 to 6; the Handler loop indexes 0..5 and
        // depends on this count.
        for (i in 1..6) {
            var color = CustomColorTextView(activity)
            color.setColorID(i)
            color.setMyOnClickListener(mCustomColorTextViewListenner)
            color_List.add(color)
            lin_color!!.addView(color, params)
        }
        ///////////////////////////////////初始化颜色编辑器」

        ///////////////////////////////////初始化动画列表

        list_anim = mView?.findViewById<ListView>(R.id.list_anim)

        anim_List.add(Anim_info(1, "七彩流水"))
        anim_List.add(Anim_info(2, "红白流动"))
        anim_List.add(Anim_info(3, "正向蓝底红点跑动"))
        anim_List.add(Anim_info(4, "反向蓝底红点跑动"))

        if (adapter == null) {
            adapter = BTListAdapter()
        }

        list_anim?.setAdapter(adapter)

        ///////////////////////////////////初始化动画列表
        list_anim?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View,
                position: Int,
                id: Long
            ) {
                // The item id equals the position because getItemId returns it, so a tap on row 2
                // reads state 3 and sends the byte 3.
                Anim_State_ID = anim_List[id.toInt()].state!!
                byteDates[0] = Anim_State_ID.toByte()
                mLampActivity?.sendBleCmd(0xD2, byteDates, 1)
                // Redraws the rows so getView moves the highlight to the row just tapped.
                adapter?.notifyDataSetChanged()
            }
        })
    }


    private var mOnColorChangedListener: ColorPickView.OnColorChangedListener =
        object : ColorPickView.OnColorChangedListener {
            // Picker changes only update the shared values and schedule the text-field echo; the
            // picker path itself sends no command.
            override fun onColorChange(color: Int) {
                pick_red = Color.red(color)
                pick_green = Color.green(color)
                pick_blue = Color.blue(color)

                // Removing the pending message first debounces the updates, so a fast drag gives
                // one UI update 200 ms after the last change.
                mHandler.removeMessages(MSG_HANDLER_UPDATE_UI_RGB)
                mHandler.sendMessageDelayed(
                    mHandler.obtainMessage(MSG_HANDLER_UPDATE_UI_RGB),
                    200
                )
            }

        }

    /**
     * 选择的颜色
     */
    var pick_red: Int? = 0
    var pick_green: Int? = 0
    var pick_blue: Int? = 0

    private var curr_color_id = -1;

    /**
     * 预设颜色的回调接口
     */
    private var mCustomColorTextViewListenner: CustomColorTextView.CustomColorTextViewListenner =
        object : CustomColorTextView.CustomColorTextViewListenner {
            // A preset swatch sends its color right away with command 0xD1, then stores it and
            // schedules the same delayed echo as the picker.
            override fun changeColoer(colorid: Int, red: Int, green: Int, blue: Int) {
                curr_color_id = this@LampFragment.id
                byteDates[0] = red.toByte()
                byteDates[1] = green.toByte()
                byteDates[2] = blue.toByte()

                mLampActivity?.sendBleCmd(0xD1, byteDates, 3)

                pick_red = red
                pick_green = green
                pick_blue = blue

                mHandler.removeMessages(MSG_HANDLER_UPDATE_UI_RGB)
                mHandler.sendMessageDelayed(
                    mHandler.obtainMessage(MSG_HANDLER_UPDATE_UI_RGB),
                    200
                )

            }

        }


    //发送rgb后延迟回显到UI
    private val MSG_HANDLER_UPDATE_UI_RGB = 0x10
    /**
     * Bound to the main looper, so the delayed UI updates run on the UI thread.
     */
    private var mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun dispatchMessage(msg: Message) {
            super.dispatchMessage(msg)
            when (msg.what) {
                MSG_HANDLER_UPDATE_UI_RGB -> {
                    // Every swatch whose View_ID differs from curr_color_id gets setdefState, and
                    // then the fields show the current pick.
                    for (index in 0..5) {
                        if (color_List[index] == null || color_List[index].View_ID != curr_color_id) {
                            if (color_List != null && color_List.get(index) != null)
                                color_List.get(index).setdefState()
                        }
                    }
                    setEdiRGB()
                }

            }
        }
    }

    /***
     * 编辑RGB红绿蓝
     */
    private fun setEdiRGB() {
        // The values are nullable Ints, so a null would appear in the field as the text "null".
        edi_color_blue?.setText(pick_blue.toString())
        edi_color_red?.setText(pick_red.toString())
        edi_color_green?.setText(pick_green.toString())
    }

    /**
     * Pairs the one-byte state code sent with 0xD2 with the label shown in the list.
     */
    inner class Anim_info(var state: Int?, var info: String?) {
        inner class Anim_info_2
    }

    inner class BTListAdapter : BaseAdapter() {

        override fun getCount(): Int {
            return anim_List.size
        }

        override fun getItem(position: Int): Anim_info {
            return anim_List[position];
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var holder: ViewHolder? = null;
            var con = convertView;
            // A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a new
            // row is inflated.
            if (con == null) {
                holder = ViewHolder();

                con = LayoutInflater.from(mLampActivity).inflate(R.layout.list_bt_item, parent, false)

                holder.bt_name = con.findViewById(R.id.name)
                holder.bt_adress = con.findViewById(R.id.adress)
                holder.bt_state = con.findViewById(R.id.state)

                con.tag = holder
            } else {
                holder = con.tag as ViewHolder
            }

            holder?.bt_name?.text = anim_List[position].info
            // Rows are in code order, so position 0 matches state 1; the row for the last sent
            // state is drawn in the accent color and all others in black.
            if (Anim_State_ID == position + 1) {
                holder?.bt_name?.setTextColor(Color.parseColor("#FA7254"))

            } else {
                holder?.bt_name?.setTextColor(Color.parseColor("#000000"))
            }
            // The row layout is reused from another list, so its address and state fields are
            // hidden here.
            holder?.bt_adress!!.visibility = View.GONE
            holder?.bt_state!!.visibility = View.GONE

            return con!!
        }

        private inner class ViewHolder {
            var bt_name: TextView? = null
            var bt_adress: TextView? = null
            var bt_state: TextView? = null
        }
    }

    companion object {
        /**
         * Returns a new fragment with no arguments set.
         */
        fun newInstance(): LampFragment {
            val fragment = LampFragment()
            return fragment
        }
    }

}
