/*
 * Owns the process's single chart widget and builds its login properties. startMQWidget creates
 * the widget lazily, only when both domain and user name are saved, and wires a ChartDataProvider
 * into it. stopMQWidget disposes the widget so that the next start builds a new one with a fresh
 * token. The uid property is a time-stamped user token, encrypted with triple DES in CBC mode and
 * written as hex.
 */
package com.peltalor.tools.charts;

import com.futuresource.livecharts.pats.PatsMQWidget;
import com.peltalor.generalgui.ui.settings.GUISettings;

import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.log4j.Logger;

import java.util.Base64;

public class MQWidgetManager
{
	private static final Logger	logger	= Logger.getLogger(MQWidgetManager.class);

	private static MQWidgetManager instance;

	private PatsMQWidget mqWidget;

	private MQWidgetManager()
	{

	}

	/**
	 * Synchronized so that concurrent first calls create only one instance. The widget methods
	 * themselves are not synchronized.
	 */
	public synchronized static MQWidgetManager getInstance()
	{
		if (instance == null)
			instance = new MQWidgetManager();

		return instance;
	}

	public PatsMQWidget getMQWidget()
	{
		return mqWidget;
	}

	/**
	 * Returns the existing widget if there is one; otherwise returns a new widget, or null when
	 * credentials are missing.
	 */
	public PatsMQWidget startMQWidget()
	{
		if (mqWidget == null) {
			if (isCredentialAvailable()) {
				mqWidget = createMQWidget();
			}
		}

		return mqWidget;
	}

	public void stopMQWidget()
	{
		if (mqWidget != null) {
			mqWidget.dispose();
			mqWidget = null;
		}
	}

	public boolean isCredentialAvailable()
	{
		String domain = GUISettings.getGeneralSettings().getChartsDomain();
		String userName = GUISettings.getGeneralSettings().getChartsUsername();
		// Null and empty values count the same. Values made only of spaces pass this check.
		if (domain == null || domain.isEmpty() || userName == null || userName.isEmpty())
			return false;

		return true;
	}

	private PatsMQWidget createMQWidget()
	{
		PatsMQWidget pMqWidget = new PatsMQWidget(getCredentialProperties());
		// The provider receives the widget it feeds, so its listeners can push price updates back
		// into that widget.
		pMqWidget.setExtPriceProvider(new ChartDataProvider(pMqWidget));

		return pMqWidget;
	}

	private Properties getCredentialProperties()
	{
		Properties initProperties = new Properties();
		initProperties.put("home", GUISettings.getGeneralSettings().getChartsDomain());
		try {
			SecretKey key = null;
			DESedeKeySpec skeySpec = new DESedeKeySpec(Base64.getMimeDecoder().decode("BASE64_DESEDE_KEY_PLACEHOLDER"));
			key = SecretKeyFactory.getInstance("DESede").generateSecret(skeySpec);
			
			Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0}));
			// The token reads UID=<user name>:Time=<whole seconds since the epoch>, so each new
			// widget gets a different token.
			String token = "UID=" + GUISettings.getGeneralSettings().getChartsUsername() + ":Time=" + System.currentTimeMillis() / 1000;
			// NoPadding needs input made of whole 8-byte blocks, which is why addZeros runs.
			// getBytes uses the platform's default charset.
			byte[] tokenArray = addZeros(token.getBytes());
			initProperties.put("uid", byteToHex(cipher.doFinal(tokenArray)));
		}
		catch (Exception e) {
			// Any failure is logged without the exception. The properties then carry only home,
			// and the widget is still built without a uid.
			logger.error("Error creating MQ token id");
		}
		
		return initProperties;
	}
	
	// Pads the input with zero bytes up to a multiple of the 8-byte cipher block size
	private byte[] addZeros(byte[] original){
		// For example, a 21-byte token gives 21 % 8 = 5, so newLen = 21 + 3 = 24. A length that is
		// already a multiple of 8, including 0, returns the same array.
		if (original.length % 8 != 0){
			int newLen = original.length + (8 - original.length % 8);
			byte[] newOriginal = new byte[newLen];
			System.arraycopy(original, 0, newOriginal, 0, original.length);
			return newOriginal;
		}
		else
			return original;
	}

	private String byteToHex(byte[] b)
	{
	    char hexDigit[] = {
	        '0', '1', '2', '3', '4', '5', '6', '7',
	        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
	    };
	    
	    StringBuffer buf = new StringBuffer();
	    for (int j=0; j < b.length; j++) {
	        // Each byte becomes two lowercase digits, high nibble first. Masking with 0x0f
	        // discards the sign extension of negative bytes, so -1 gives ff.
	        buf.append(hexDigit[(b[j] >> 4) & 0x0f]);
	        buf.append(hexDigit[b[j] & 0x0f]);
	    }

	    return buf.toString();
    }
}
