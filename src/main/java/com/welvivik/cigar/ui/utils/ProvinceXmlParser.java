/*
 * Reads a province XML stream with a pull parser and returns one Province per province element, in
 * document order. Parsing runs on events: the list is created at document start, a Province is
 * created on its start tag and added on its end tag. Parse errors propagate to the caller, and the
 * stream is not closed here.
 */
package com.welvivik.cigar.ui.utils;

import android.util.Xml;

import com.welvivik.cigar.model.City;
import com.welvivik.cigar.model.Province;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * 省市数据XML文件解析类
 */
public class ProvinceXmlParser {

    public static ArrayList<Province> parseProvinces(InputStream is) throws Exception {
        // 得到pull解析器
        XmlPullParser parser = Xml.newPullParser();
        // 设置要解析的xml的数据
        parser.setInput(is, "UTF-8");
        // 获取解析的事件类型
        int eventType = parser.getEventType();
        // 省份列表
        ArrayList<Province> provinceList = null;
        Province currentProvince = null;
        City currentCity = null;
        // 一直解析知道文件最后
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    provinceList = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    if ("province".equals(parser.getName())) {
                        currentProvince = new Province();
                        // getAttributeValue(1) is the second attribute by index, so the XML must
                        // put the name second in each province and city element.
                        currentProvince.setName(parser.getAttributeValue(1));
                    }
                    // 城市只解析名称，不加入列表
                    if ("city".equals(parser.getName())) {
                        currentCity = new City();
                        currentCity.setName(parser.getAttributeValue(1));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // </province>是一个省份的结束
                    if ("province".equals(parser.getName())) {
                        provinceList.add(currentProvince);
                    }
                    break;

            }
            // 事件类型移到下一个
            eventType = parser.next();
        }
        return provinceList;
    }


}
