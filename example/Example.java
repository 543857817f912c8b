import com.calnolio.base.collection.list.WList;
import com.calnolio.base.collection.map.WMap;
import com.calnolio.base.crypto.Sha256;
import com.calnolio.base.crypto.Sha256Generator;
import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.base.io.ram.WRamTunnel;
import com.calnolio.base.scotty.TransporterSettings.Encoding;
import com.calnolio.base.scotty.Scotty;
import com.calnolio.base.scotty.TransporterSettings.Version;
import com.calnolio.base.string.Name;
import com.calnolio.base.time.LocalDate;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

/** Uses the built library: run it with the command the README gives. */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        // 1. a writable list and the change events it fires
        WList<String> list = WList.of();
        list.onListChanged(event -> System.out.println("list changed: " + event));
        list.inject("alpha").inject("beta").injectAt(0, "first");
        list.extractAt(1);
        System.out.println("list: " + list);

        // 2. beam a small graph of the library's beamables and materialize it back
        WMap<Name, WList<LocalDate>> graph = WMap.of();
        graph.inject(Name.of("holidays"), WList.of(LocalDate.of(2026, 12, 24), LocalDate.of(2026, 12, 31)));
        byte[] beamed = Scotty.beam(Version.V9, Encoding.JSON, graph);
        System.out.println("beamed: " + new String(beamed, StandardCharsets.UTF_8));
        System.out.println("materialized: " + Scotty.materialize(beamed, WMap.class));

        // 3. the SHA-256 of bytes written to a RAM tunnel
        WRamTunnel tunnel = RamTunnels.of();
        tunnel.write(ByteBuffer.wrap("hello, tunnel".getBytes(StandardCharsets.UTF_8)));
        Sha256 sha = Sha256Generator.of().update(tunnel.start()).done();
        System.out.println("sha-256: " + HexFormat.of().formatHex(sha.digest.toArray()));
    }
}
