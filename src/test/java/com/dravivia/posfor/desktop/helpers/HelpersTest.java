/*
 * Calls helpers directly, with no screen involved: goods search, SerialPortManager writing to
 * temporary files as devices, PosManager printing to a USB printer built by tscPrinter, the search
 * keyboard's key handling and AiSelfView's preview. Each test builds its own objects except
 * PosManager, a singleton. After every test, forget() drops PosManager's printer connection and
 * the saved HID transfer path, because both outlive a test.
 */
package com.dravivia.posfor.desktop.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.serialport.SerialPort;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.dravivia.posfor.desktop.R;
import com.dravivia.posfor.desktop.aclas.rongda.ESCCmdManager;
import com.dravivia.posfor.desktop.aclas.rongda.PosManager;
import com.dravivia.posfor.desktop.aclas.rongda.TSCCmdManager;
import com.dravivia.posfor.desktop.common.serialport.Device;
import com.dravivia.posfor.desktop.common.serialport.SerialPortManager;
import com.dravivia.posfor.desktop.model.goods.GoodsBean;
import com.dravivia.posfor.desktop.model.goods.GoodsDataSource;
import com.dravivia.posfor.desktop.ui.view.AiSelfView;
import com.dravivia.posfor.desktop.utils.SearchKeyBoardViewHandler;
import com.dravivia.posfor.desktop.utils.SharedCacheUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Helpers no screen reaches yet: each works when called. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Robolectric's application, used as the context for views and for the USB service.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forget() {
        // The serial test saves this path in shared preferences, where it would outlast the test.
        SPUtils.getInstance().remove("serialHidTransferPath", true);
        PosManager.getInstance().disconnectPrinter();
    }

    private static List<String> codes(String search) {
        // Maps the results to goods codes, so each assertion compares codes only, in the order
        // returned.
        return GoodsDataSource.queryGoodsWithSearch(search).stream().map(GoodsBean::getGoodsCode)
                .collect(Collectors.toList());
    }

    @Test
    public void goodsAreFoundByCodeAndByPinyin() {
        assertEquals(List.of("1003"), codes("1003"));
        // JXXC, in upper case, matches by pinyin initials, while pingguo matches by full pinyin.
        // An empty search returns nothing.
        assertEquals(List.of("1002"), codes("JXXC"));
        assertEquals(List.of("1006"), codes("pingguo"));
        assertTrue(codes("").isEmpty());
    }

    @Test
    public void serialPortWritesTextAndHexToItsDeviceFile() throws Exception {
        File port = tmp.newFile("ttyS1");
        File hid = tmp.newFile("ttyS2");
        SerialPortManager manager = new SerialPortManager();
        // Before open there is no port, so sendText returns false.
        assertFalse(manager.sendText("no port"));

        SerialPort opened = manager.open(new Device(port.getPath(), "9600"));
        assertNotNull(opened);
        // The final assertion shows sendText appends CR LF, and sendCommand writes the hex string
        // as raw bytes with no line end: 0A0B becomes 0x0A 0x0B.
        assertTrue(manager.sendText("hello"));
        manager.sendCommand("0A0B");
        // The device fails: its read thread ends instead of spinning on the error.
        Thread reader = ReflectionHelpers.getField(manager, "mReadThread");
        // Closing the input stream under the reader makes its reads fail. join waits at most 5 s,
        // so a reader still looping fails the test instead of hanging it.
        opened.getInputStream().close();
        reader.join(5000);
        assertFalse(reader.isAlive());
        // openHidTransfer opens the saved path, so the path is saved first. From then on text goes
        // to the HID file, and the port keeps only its earlier bytes.
        SharedCacheUtil.getInstance().saveSerialHidTransferPath(hid.getPath());
        assertTrue(manager.openHidTransfer());
        assertTrue(manager.sendText("6901"));
        manager.close();

        assertArrayEquals(new byte[] {'h', 'e', 'l', 'l', 'o', '\r', '\n', 0x0A, 0x0B}, Files.readAllBytes(port.toPath()));
        assertEquals("6901\r\n", new String(Files.readAllBytes(hid.toPath())));
    }

    @Test
    public void rongDaLabelsReachTheUsbPrinter() throws Exception {
        Charset gbk = Charset.forName("GBK");
        // The receipt starts with ESC @, the ESC/POS initialise command. The text is GBK-encoded,
        // so decoding with GBK gives the Chinese text back.
        String receipt = new String(new ESCCmdManager().setAlignCenter().addText("苹果").addLineFeed().build(), gbk);
        assertTrue(receipt.startsWith("\u001b@") && receipt.contains("苹果") && receipt.endsWith("\n"));

        File printer = tmp.newFile("usb-printer");
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // The device's name is the temporary file path, and that file is what PosManager later
        // writes to.
        UsbDevice device = tscPrinter(printer.getPath());
        // The shadow UsbManager lists the device and grants permission, so connectPrinter can find
        // and open it without a prompt.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        usbManager.grantPermission(device, app.getPackageName());
        // connectPrinter returns an empty string here, yet the connection completes later, hence
        // the polling of up to 300 × 10 ms = 3 s.
        assertEquals("", PosManager.getInstance().connectPrinter());
        for (int i = 0; i < 300 && !PosManager.getInstance().isPrinterConnect(); i++) {
            Thread.sleep(10);
        }

        // A 40 × 30 mm label with text at 8,8 and one copy. GBK encoding lets the Chinese text
        // survive the round trip through the file.
        byte[] label = new TSCCmdManager().setLableSize(40, 30).setTextPosition(8, 8).addText("苹果")
                .setLablePrintCopies(1).build();
        PosManager.getInstance().sendMsgToPrinter(label);
        String printed = new String(Files.readAllBytes(printer.toPath()), gbk);
        // The printer file holds exactly the bytes sent, so the label reached it unchanged.
        assertEquals(new String(label, gbk), printed);
        assertTrue(printed.contains("SIZE 40 mm,30 mm") && printed.contains("苹果"));
    }

    /** A USB printer whose product name marks it as a TSC (label) printer; its device file is path. */
    private static UsbDevice tscPrinter(String path) {
        // A printer-class interface. Its endpoint list is set to an empty array rather than left
        // unset.
        UsbInterface printing = new UsbInterface(0, 0, "Printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printing.setEndpoints(new Parcelable[0]);
        UsbConfiguration configuration = new UsbConfiguration(1, "Printer", 0x80, 100);
        configuration.setInterfaces(new Parcelable[] {printing});
        // The vendor and product ids and the product name passed here are what PosManager sees
        // when it looks the device up.
        return new UsbDevice.Builder(path, 0x0fe6, 0x811e, 0, 0, 0, "RT", "USB Receipt Printer", "1.00",
                new UsbConfiguration[] {configuration}, "P1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "P1";
                    }
                });
    }

    @Test
    public void searchKeyboardTypesAndDeletes() {
        int[] changes = {0};
        FrameLayout container = new FrameLayout(app);
        // An anonymous subclass counts how often onTextChanged is called.
        SearchKeyBoardViewHandler keyboard = new SearchKeyBoardViewHandler(container) {
            @Override
            protected void onTextChanged() {
                changes[0]++;
            }
        };
        TextView input = new TextView(app);
        keyboard.setInputTextView(input);
        // Clicking the first two keys of the first key row types 1 and then 2, as the next
        // assertion shows.
        ViewGroup firstRow = (ViewGroup) ((ViewGroup) container.findViewById(R.id.ll_key_root)).getChildAt(0);
        firstRow.getChildAt(0).performClick();
        firstRow.getChildAt(1).performClick();
        assertEquals("12", input.getText().toString());
        container.findViewById(R.id.rl_del).performClick();
        assertEquals("1", input.getText().toString());
        // A long click on delete clears all the text. The four changes are two key presses, one
        // delete and one clear.
        container.findViewById(R.id.rl_del).performLongClick();
        assertEquals("", input.getText().toString());
        assertEquals(4, changes[0]);
    }

    @Test
    public void aiSelfViewShowsTheCameraFrame() {
        AiSelfView view = new AiSelfView(app);
        Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The preview shows the same Bitmap instance that was passed in, not a copy.
        view.onCameraFrameChanged(frame);
        ImageView preview = view.findViewById(R.id.ivPreview);
        assertSame(frame, ((BitmapDrawable) preview.getDrawable()).getBitmap());
    }
}
