/*
 * Shows short or long Android toasts from either a plain string or a string resource id. Each call
 * builds a new Toast from the given context and shows it at once, keeping no state between calls.
 */
package com.torroren.goldt.mywifi.util;

import android.content.Context;
import android.widget.Toast;

public class ShowToast {
    
    public ShowToast(){}
    
    public Context mContext;
    
    public static void ShowShorttoast(Context context,String str){
        // The toast is made with empty text and then filled by setText, so the shown text is
        // exactly str.
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);//获得系统Toast
        toast.setText(str);//给Toast设置内容
        toast.show();//将Toast显示到屏幕上
    }
    
    public static void ShowShorttoast(Context context,int str){
        
        // Here str is a resource id, looked up through the context's resources; an unknown id
        // makes getString throw.
        String showStr=context.getResources().getString(str);//读取一句字符串String
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);//获得系统Toast
        toast.setText(showStr);//给Toast设置内容
        toast.show();//将Toast显示到屏幕上
    }
    
    public static void ShowLongtoast(Context context,String str){
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_LONG);//获得系统Toast
        toast.setText(str);//给Toast设置内容
        toast.show();//将Toast显示到屏幕上
    }
    
    public static void ShowLongtoast(Context context,int str){
        String showStr=context.getResources().getString(str);//读取一句字符串String
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_LONG);//获得系统Toast
        toast.setText(showStr);//给Toast设置内容
        toast.show();//将Toast显示到屏幕上
        }   

}
