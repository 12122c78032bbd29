package app.prefs;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.StringWriter;
import java.util.ArrayList;

/**
 * The send request as XML: sender name and one entry per item with its name and size.
 * TransferSession sends it with writeUTF, so it must stay under 64 KB (AppActions.validateUdpPayload checks this).
 */
public class XmlExporter {
   public final String text;

   public XmlExporter(String text) {
      this.text = text;
   }

   /**
    * @param items ApkFile entries
    */
   public static XmlExporter create(Context context, ArrayList items) {
      try {
         StringWriter out = new StringWriter();
         XmlSerializer xml = Xml.newSerializer();
         xml.setOutput(out);
         xml.startTag(null, "transfer");
         xml.attribute(null, "sender", SettingsStore.getDeviceName(context));
         for (Object o : items) {
            ApkFile item = (ApkFile) o;
            xml.startTag(null, "item");
            xml.attribute(null, "name", item.getSendName());
            xml.attribute(null, "size", String.valueOf(item.getSize()));
            xml.endTag(null, "item");
         }
         xml.endTag(null, "transfer");
         xml.endDocument();
         return new XmlExporter(out.toString());
      } catch (Exception e) {
         throw new IllegalStateException(e);
      }
   }

   public String getText() {
      return text;
   }
}
