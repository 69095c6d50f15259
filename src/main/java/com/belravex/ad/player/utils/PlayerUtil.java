/*
 * Detects the device's CPU features once and caches them, and separately reports a one-line CPU
 * load sample and the model name. getMachineInfo returns the cached MachineSpecs, filling it
 * through getMachineInfoInternal. That method first sets ARM and x86 flags from the Build ABI
 * strings, then refines them by scanning /proc/cpuinfo line by line. If reading that file fails
 * the result is null and nothing is cached, so a later call reads it again. getCpu and
 * getProductModel do not depend on the cache and return empty strings on failure.
 */
package com.belravex.ad.player.utils;

import android.os.Build;

import com.belravex.ad.log.PlayerLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class PlayerUtil {

    /**
     * Plain holder filled in by getMachineInfoInternal from ABI strings and text matches in
     * /proc/cpuinfo.
     */
    public static class MachineSpecs {
        // CPU architecture and instruction set features
        public boolean hasArmV6;    // ARM v6 機械語を持っているか?
        public boolean hasArmV7;    // ARM v7 機械語を持っているか?
        public boolean hasVfp;      // ARM VFP を持っているか?
        public boolean hasMips;     // MIPS プロセッサ
        public boolean hasNeon;     // ARM NEON を持っているか?
        /**
         * Set by a cpuinfo line containing "vfpv3"; such a line also contains "vfp", so hasVfp is
         * then true as well.
         */
        public boolean hasVfpv3;
        /**
         * Set when any cpuinfo line contains "AArch64".
         */
        public boolean hasArch64;
        public boolean hasX86;

        // CPU Features
        public float  bogoMIPS;     // bogoMIPS for ARM, -1 means not valid.
        /**
         * Count of cpuinfo lines starting with "processor", raised to 1 when none are found.
         */
        public int processors;
    }

    private static MachineSpecs machineSpecs;

    public static MachineSpecs getMachineInfo() {
        // A null from getMachineInfoInternal is not cached, so the next call retries the read.
        if (machineSpecs == null)
            machineSpecs = getMachineInfoInternal();
        return machineSpecs;
    }


    private static MachineSpecs getMachineInfoInternal() {
        FileReader fr = null;
        String cpu_abi = Build.CPU_ABI;
        String cpu_abi2 = "none";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            try {
                // CPU_ABI2 is read by reflection; on any failure or an older SDK it stays "none",
                // which matches none of the ABI checks below.
                cpu_abi2 = (String)Build.class.getDeclaredField("CPU_ABI2").get(null);
            } catch (Exception e1) {
            }
        }
        PlayerLog.d("MachineSpecs", "CPU_ABI "+cpu_abi+"CPU_ABI2 "+cpu_abi2);

        boolean isX86 = false;
        boolean hasArmV6 = false;
        boolean hasArmV7 = false;
        boolean hasVfp = false;
        boolean hasMips = false;
        boolean hasNeon = false;
        boolean hasVfpv3 = false;
        boolean hasArch64 = false;
        int numOfProcessors = 0;
        float bogoMIPS = -1f;

        // x86 is checked first; armeabi-v7a on either ABI string implies v6 as well.
        if (cpu_abi.equals("x86")) {
            isX86 = true;
        } else if (cpu_abi.equals("armeabi-v7a") || cpu_abi2.equals("armeabi-v7a")) {
            hasArmV7 = true;
            hasArmV6 = true;
        } else if (cpu_abi.equals("armeabi") || cpu_abi2.equals("armeabi")) {
            hasArmV6 = true;
        }

        try {
            fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String aLine;
            while ((aLine = br.readLine()) != null) {
                // cpuinfo can only add flags: ARMv7 text also implies v6, while ARMv6 text counts
                // only when no ARM level was found yet.
                if (!hasArmV7 && (aLine.contains("ARMv7"))) {
                    hasArmV6 = true;
                    hasArmV7 = true;
                }
                if (!hasArmV7 && !hasArmV6 && aLine.contains("ARMv6")) {
                    hasArmV6 = true;
                }
                // A "clflush size" line marks x86 and a "microsecond timers" line marks MIPS,
                // whatever the ABI strings said.
                if (!isX86 && aLine.contains("clflush size")) {
                    isX86 = true;
                }
                if (!hasMips && aLine.contains("microsecond timers")) {
                    hasMips = true;
                }
                if(!hasNeon && aLine.contains("neon")) {
                    hasNeon = true;
                }
                if(!hasVfp && aLine.contains("vfp")) {
                    hasVfp = true;
                }
                if (!hasVfpv3 && aLine.contains("vfpv3")) {
                    hasVfpv3 = true;
                }
                if (aLine.contains("AArch64")) {
                    hasArch64 = true;
                }
                if(aLine.startsWith("processor")){
                	numOfProcessors++;
                }
                // Only the first bogomips line is used, e.g. "BogoMIPS : 38.40" gives 38.4; an
                // unparsable value keeps -1.
                if(bogoMIPS < 0 && aLine.toLowerCase(Locale.ENGLISH).contains("bogomips")){
                	String[] ss = aLine.split(":");
                	bogoMIPS = -1;
                	try{
                		bogoMIPS = Float.parseFloat(ss[1].trim());
                	}catch(NumberFormatException e){}
                }

            }
            fr.close();
            // Guarantees at least one processor when no line starts with "processor".
            if (numOfProcessors==0){
            	numOfProcessors=1;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // Also stores into the static cache directly, so the assignment in getMachineInfo writes
        // the same object.
        machineSpecs = new MachineSpecs();

        machineSpecs.hasArmV6 = hasArmV6;
        machineSpecs.hasArmV7 = hasArmV7;
        machineSpecs.hasVfp = hasVfp;
        machineSpecs.hasVfpv3 = hasVfpv3;
        machineSpecs.hasMips = hasMips;
        machineSpecs.hasNeon = hasNeon;
        machineSpecs.hasX86 = isX86;
        machineSpecs.bogoMIPS = bogoMIPS;
        machineSpecs.processors = numOfProcessors;
        machineSpecs.hasArch64 = hasArch64;
        return machineSpecs;
    }

    public static String getCpu() {
		StringBuilder info = new StringBuilder();
		try {
			// Heap figures are divided down to megabytes.
			int maxMem = (int) Runtime.getRuntime().maxMemory() / 1024 / 1024;
			int currentMem = (int) Runtime.getRuntime().totalMemory() / 1024 / 1024;
			long freeMem = Runtime.getRuntime().freeMemory() / 1024 / 1024;
			// Only the first non-blank output line of one top iteration is kept, prefixed "CPU:"
			// and followed by the memory line.
			Process process = Runtime.getRuntime().exec("top -n 1");
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			String firstLine = null;
			while ((firstLine = bufferedReader.readLine()) != null) {
				if (firstLine.trim().length() < 1) {
					continue;
				}
				info.append("CPU:" + firstLine + "\n");
				info.append("MEM: max:" + maxMem + " total:" + currentMem
						+ " free:" + freeMem + "\n");
				break;

			}
		} catch (Exception e) {
			// Any failure, including top not being runnable, yields an empty string rather than
			// partial text.
			info.setLength(0);
		}
		return info.toString();
	}
    
    public static String getProductModel(){
    	 String productModel = "";
		try {
			// Spaces are removed, e.g. "Model X 2" becomes "ModelX2"; a literal "<NULL>" model
			// maps to an empty string.
			productModel =  android.os.Build.MODEL.replace(" ","");
			if (productModel == null || productModel.equalsIgnoreCase("<NULL>")) productModel = "";
		} catch (Exception e) {
			e.printStackTrace();
		}

		return productModel;
    }
    
}
