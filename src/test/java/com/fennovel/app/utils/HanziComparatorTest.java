/*
 * Sorts Device objects by deviceName with HanziComparator and checks the exact resulting order
 * across digits, Latin names in both cases, Chinese names and a name led by a symbol.
 */
package com.fennovel.app.utils;

import com.fennovel.app.entitys.Device;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class HanziComparatorTest {

    @Test
    public void sortsDigitsThenByPinyinInitialLatinFirstThenOthers() {
        List<Device> devices = new ArrayList<Device>();
        for (String name : new String[]{"宝马", "#9", "Audi", "长安", "audi", "奥迪", "12", "bmw", "2号"}) {
            Device d = new Device();
            d.deviceName = name;
            devices.add(d);
        }
        Collections.sort(devices, new HanziComparator());
        List<String> names = new ArrayList<String>();
        for (Device d : devices)
            names.add(d.deviceName);
        // Expected order: digit-led names first, compared character by character ("12" before
        // "2号"), then by initial letter with Latin before Chinese of the same pinyin initial
        // (Audi, audi, 奥迪; bmw, 宝马; 长安), and "#9" last.
        assertEquals(Arrays.asList("12", "2号", "Audi", "audi", "奥迪", "bmw", "宝马", "长安", "#9"), names);
    }
}
