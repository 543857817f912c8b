/*
 * Exercises Scotty, which beams object graphs into bytes and materializes them back. Round trips
 * run over every setting that `TransporterSettings.ofAll(Version.V9)` lists, and the tests check
 * which versions may write which values, shared references and cycles, deep copies by `replicate`,
 * and virtual-byte and stack limits. They also cover several graphs in one tunnel, the checks only
 * the safe materializer runs, agents found by `ServiceLoader`, and reading data through legacies,
 * renames and converters. Synthetic beamables write hand-built field lists, imitating bytes whose
 * fields differ from the current class.
 */
package com.calnolio.base.scotty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.base.collection.list.IDoubleList;
import com.calnolio.base.collection.list.IIntList;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IndexRange;
import com.calnolio.base.collection.list.WList;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.map.WMap;
import com.calnolio.base.collection.solo.WInt;
import com.calnolio.base.collection.solo.WObject;
import com.calnolio.base.collection.solo.WOptional;
import com.calnolio.base.collection.tree.WBranch;
import com.calnolio.base.collection.tree.WLeaf;
import com.calnolio.base.collection.tree.WTree;
import com.calnolio.base.crypto.KeyPair2048;
import com.calnolio.base.crypto.Password;
import com.calnolio.base.crypto.PublicKey2048Store;
import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.base.io.ram.WRamTunnel;
import com.calnolio.base.misc.ProxySettings;
import com.calnolio.base.misc.Uuid;
import com.calnolio.base.numeric.Dec2;
import com.calnolio.base.scotty.TransporterSettings.Encoding;
import com.calnolio.base.scotty.TransporterSettings.Version;
import com.calnolio.base.scotty.tool.SyntheticBeamableObject;
import com.calnolio.base.scotty.tool.SyntheticBeamableValue;
import com.calnolio.base.scotty.tool.SyntheticFacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.string.Text;
import com.calnolio.base.string.TextBlock;
import com.calnolio.base.time.Duration;
import com.calnolio.base.time.Instant;
import com.calnolio.base.time.LocalDate;

import java.io.IOException;
import java.util.HashSet;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class ScottyTest
{
    /**
     * Beams the value to a byte array with the given settings and materializes it as cls; most
     * round trips in this class go through here.
     */
    private static <T extends Beamable> T roundTrip(TransporterSettings settings, Beamable value, Class<T> cls) throws IOException
    {
        return Scotty.materialize(Scotty.beam(settings, value), cls);
    }

    @Test
    void beamedGraphsReadBackInEveryVersionAndEncoding() throws IOException
    {
        PublicKey2048Store store = PublicKey2048Store.of(IMap.of(3, KeyPair2048.ofRandom().publicKey));
        TextBlock text = TextBlock.of("a\nb");
        Password password = Password.of("pw".toCharArray());
        IDoubleList doubles = IDoubleList.of(1.5, Double.NaN, Double.NEGATIVE_INFINITY, 1e300);
        // Pins the number of settings the loop covers at nine, so a changed list of combinations
        // shows up here.
        assertEquals(9, TransporterSettings.ofAll(Version.V9).size());
        for (TransporterSettings settings : TransporterSettings.ofAll(Version.V9)) {
            // V1 and V2 beam collections plainly, the expected type tells how to read them
            assertEquals(store, roundTrip(settings, store, PublicKey2048Store.class), settings.toString());
            assertEquals(text, roundTrip(settings, text, TextBlock.class), settings.toString());
            assertEquals(IIntList.of(1, 2, 3), roundTrip(settings, IIntList.of(1, 2, 3), IIntList.class), settings.toString());
            assertEquals(doubles, roundTrip(settings, doubles, IDoubleList.class), settings.toString());
            // These values are read back as plain `Beamable`, so each must name its own type in
            // the bytes rather than rely on the expected class.
            for (Beamable value : IList.<Beamable>of(WInt.of(-300), LocalDate.of(2020, 1, 2), Duration.of(5), Dec2.of(1.25))) {
                assertEquals(value, roundTrip(settings, value, Beamable.class), settings.toString());
            }
            // V1 is skipped because it refuses to beam a `Password`, as `versionRulesOnWriting`
            // shows.
            if (settings.version != Version.V1) {
                assertEquals(password, roundTrip(settings, password, Password.class), settings.toString());
            }
        }
    }

    @Test
    void versionRulesOnWriting()
    {
        // secrets need V2, which beams them as bytes, untyped values need V9
        assertThrows(IllegalStateException.class, () -> Scotty.beam(Version.V1, Encoding.BINARY, Password.of("pw".toCharArray())));
        // In V2 JSON the password is written as a "$secret" entry; only the prefix is checked, so
        // the encoded bytes stay out of the test.
        assertTrue(new String(Scotty.beam(Version.V2, Encoding.JSON, Password.of("pw".toCharArray())))
                .startsWith("{\"Password:ln-1rt\":[\"secret\",{\"$secret\":\""));
        // A list of plain Strings is untyped content, so V2 refuses it with
        // `IllegalStateException`.
        assertThrows(IllegalStateException.class, () -> Scotty.beam(Version.V2, Encoding.JSON, IList.of("a")));
        // V9 JSON wraps the graph in "$9" and tags untyped elements. A String stays a JSON string,
        // while Integer and Double get "$int" and "$double" so they come back as the same boxed
        // type.
        assertEquals("{\"$9\":{\"IList:ln-1#1\":[\"value\",{\"$seq\":[\"a\",{\"$int\":300},{\"$double\":1.5}]}]}}",
                new String(Scotty.beam(Version.V9, Encoding.JSON, IList.of("a", 300, 1.5))));
    }

    @Test
    void graphsOfCollectionsSolosTreesAndValuesReadBackWithSharedReferencesAndCycles() throws IOException
    {
        // V9 beams untyped elements: boxed Integer, Long and Double stay what they are
        WMap<String, Object> shared = WMap.of("i", 1, "l", 2L, "d", 3.5);
        WList<Object> graph = WList.of(shared, shared, WObject.of(LocalDate.of(2020, 1, 2)), WOptional.of(),
                WTree.of(WBranch.of("r", IList.of(WLeaf.of("l")))), Instant.of(2020, 1, 2, 3, 4, 5), Dec2.of(1.25), 7L);
        WList<Object> cycle = WList.of();
        // The list holds itself, so reading must resolve a reference to an object that is still
        // being read.
        cycle.inject(cycle);
        for (Encoding encoding : new Encoding[] { Encoding.BINARY, Encoding.JSON, Encoding.PRETTY_JSON }) {
            // The whole graph is checked in every encoding at V9, the version that can beam its
            // untyped elements.
            WList<?> back = roundTrip(TransporterSettings.of(Version.V9, encoding), graph, WList.class);
            assertEquals(graph, back);
            // Both slots held one map, so they must come back as one instance, not two equal
            // copies.
            assertSame(back.get(0), back.get(1));
            WList<?> cycleBack = roundTrip(TransporterSettings.of(Version.V9, encoding), cycle, WList.class);
            // The read list must contain itself, proving the cycle survived.
            assertSame(cycleBack, cycleBack.get(0));
        }
    }

    @Test
    void replicateCopiesDeeplyAndCountSumsTheVirtualBytes() throws IOException
    {
        IIntList shared = IIntList.of(7);
        IList<IIntList> list = IList.of(shared, shared);
        // `replicate` copies deeply: the content is equal and the `IIntList` is a new instance,
        // yet both slots still share it.
        IList<IIntList> copy = Scotty.replicate(list);
        assertEquals(list, copy);
        assertNotSame(shared, copy.get(0));
        assertSame(copy.get(0), copy.get(1));

        // a shared instance counts once, and reading counts the same as writing
        assertTrue(Scotty.count(list) < Scotty.count(IList.of(shared, IIntList.of(7))));
        // Materializing the V9 binary bytes of the same list must reach exactly the total that
        // `count` reports for writing.
        SafeMaterializer materializer = Scotty.newMaterializer(RamTunnels.wrap(Scotty.beam(Version.V9, Encoding.BINARY, list)));
        materializer.materializeObjectGraph(IList.class);
        assertEquals(Scotty.count(list), materializer.counter().totalVirtualBytes());
    }

    @Test
    void insightListsTheClassesOfTheDeepestStack() throws IOException
    {
        WRamTunnel tunnel = RamTunnels.of();
        // `insightEnabled(true)` makes the counter record the deepest stack of nested objects it
        // meets.
        Transporter transporter = Scotty.newTransporter(Version.V9, Encoding.BINARY, tunnel).counter().insightEnabled(true);
        transporter.beamObjectGraph(WList.of(WList.of(WInt.of(1), WInt.of(2))));
        // The outer `WList`, the inner `WList` and a `WInt` nest three deep.
        assertEquals(3, transporter.counter().insight().maxStackSize());
        SafeMaterializer materializer = Scotty.newMaterializer(tunnel.start()).counter().insightEnabled(true);
        materializer.materializeObjectGraph(WList.class);
        // Reading reports the classes on that deepest stack, outermost first.
        assertEquals(IList.of(WList.class.getName(), WList.class.getName(), WInt.class.getName()), materializer.counter().insight().maxStack());
    }

    @Test
    void severalGraphsStreamThroughOneTunnel() throws IOException
    {
        Uuid uuid = Uuid.of("00000000-0000-0001-0000-000000000002");
        for (Encoding encoding : new Encoding[] { Encoding.BINARY, Encoding.JSON }) {
            WRamTunnel tunnel = RamTunnels.of();
            Transporter transporter = Scotty.newTransporter(Version.V9, encoding, tunnel);
            transporter.beamObjectGraph(IIntList.of(1));
            // `version(...)` switches the version for the next graphs on the same tunnel, so this
            // graph is V2 and the next one V9 again.
            transporter.version(Version.V2).beamObjectGraph(uuid);
            // `startObjectGraph` and `endObjectGraph` bracket two `beamObject` calls as one graph,
            // and the reader uses the same bracket with `materializeObject`.
            transporter.version(Version.V9).startObjectGraph().beamObject(uuid).beamObject(IList.of("q")).endObjectGraph();
            transporter.close();

            SafeMaterializer materializer = Scotty.newMaterializer(tunnel.start());
            assertEquals(IIntList.of(1), materializer.materializeObjectGraph(IIntList.class));
            assertEquals(uuid, materializer.materializeObjectGraph(Uuid.class));
            materializer.startObjectGraph();
            assertEquals(uuid, materializer.materializeObject(Uuid.class));
            assertEquals(IList.of("q"), materializer.materializeObject(IList.class));
            materializer.endObjectGraph();
            // All three graphs have been read, so nothing is left in the tunnel.
            assertFalse(materializer.available());

            // A second reader starts again from the beginning. After taking two of the three
            // graphs, `available()` still reports the third.
            UnsafeMaterializer unsafe = Scotty.newUnsafeMaterializer("test", tunnel.start());
            assertEquals(IIntList.of(1), unsafe.materializeObjectGraphUnsafe(IIntList.class));
            assertEquals(uuid, unsafe.materializeObjectGraphUnsafe(Uuid.class));
            assertTrue(unsafe.available());
        }
    }

    @Test
    void limitsStopBeamingAndMaterializing() throws IOException
    {
        Transporter transporter = Scotty.newTransporter(Version.V9, Encoding.BINARY, RamTunnels.of());
        transporter.counter().virtualBytesLimit(50);
        // Beaming 100 ints counts 448 virtual bytes, and the exception reports that sum against
        // the limit of 50.
        assertEquals("virtual bytes limit exceeded: 448 > 50",
                assertThrows(LimitExceededException.class, () -> transporter.beamObjectGraph(IIntList.of(new int[100]))).getMessage());
        Transporter deep = Scotty.newTransporter(Version.V9, Encoding.BINARY, RamTunnels.of());
        // A stack limit of 1 refuses a list nested in a list.
        deep.counter().stackLimit(1);
        assertThrows(LimitExceededException.class, () -> deep.beamObjectGraph(IList.of(IList.of("a"))));

        for (Encoding encoding : new Encoding[] { Encoding.BINARY, Encoding.JSON }) {
            byte[] big = Scotty.beam(Version.V9, encoding, IIntList.of(new int[100]));
            SafeMaterializer materializer = Scotty.newMaterializer(RamTunnels.wrap(big));
            materializer.counter().virtualBytesLimit(50);
            // The same limit stops reading, in both encodings.
            assertThrows(LimitExceededException.class, () -> materializer.materializeObjectGraph(IIntList.class));
        }
    }

    @Test
    void onlyTheSafeMaterializerChecksTheRestrictions() throws IOException
    {
        // Writes the `IndexRange` fields directly, with first = -1, a value that `IndexRange`'s
        // own checks reject.
        SyntheticFacelessBeamableValue<IndexRange> invalid = SyntheticFacelessBeamableValue.builder(IndexRange.BEAM_INFO)
                .field(0, "first", Types.INT, w -> w.writeInt(-1))
                .field(0, "length", Types.INT, w -> w.writeInt(2))
                .build();
        for (Encoding encoding : new Encoding[] { Encoding.BINARY, Encoding.JSON }) {
            byte[] bytes = Scotty.beam(Version.V9, encoding, invalid);
            // `Scotty.materialize` runs those checks and fails with this message.
            assertEquals("illegal first or length, was -1, 2",
                    assertThrows(IllegalArgumentException.class, () -> Scotty.materialize(bytes, IndexRange.class)).getMessage());
            UnsafeMaterializer unsafe = Scotty.newUnsafeMaterializer("test", RamTunnels.wrap(bytes));
            // The unsafe materializer builds the object anyway, so `first()` returns -1.
            assertEquals(-1, unsafe.materializeObjectGraphUnsafe(IndexRange.class).first());
        }
    }

    @Test
    void everyPackageAgentIsFoundAndLoadsTheBeamIdsItManages()
    {
        Module module = ScottysAgent.class.getModule();
        Set<String> written = new TreeSet<>();
        // Collects the packages of the module that contain a class named "_ScottysAgent";
        // `Class.forName` with a module returns null when the class is absent.
        for (String name : module.getPackages()) {
            if (Class.forName(module, name + "._ScottysAgent") != null) {
                written.add(name + "._ScottysAgent");
            }
        }
        Set<String> found = new TreeSet<>();
        Set<Long> managed = new HashSet<>();
        // For each agent `ServiceLoader` finds, every managed beam id is split into its two ints.
        // Each id must belong to only one agent, and loading it must give something whose text
        // ends with ":" and the `BeamId` text.
        for (ScottysAgent agent : ServiceLoader.load(ScottysAgent.class)) {
            found.add(agent.getClass().getName());
            for (long beamId : agent.getManagedBeamIds()) {
                int[] ids = ScottysAgent.splitBeamId(beamId);
                String id = BeamId.of(ids[0], ids[1]).toString();
                assertTrue(managed.add(beamId), id + " managed twice");
                assertTrue(String.valueOf(agent.load(beamId)).endsWith(":" + id), agent.getClass().getName() + " loads " + id);
            }
        }
        // The found agents must match the agent classes in the packages exactly, so an agent that
        // is not registered as a service fails here.
        assertEquals(written, found);
    }

    @Test
    void oldTunnelsReadThroughLegaciesRenamesAndConverters() throws IOException
    {
        // written before ProxySettings had "bypassForLocalAddresses": its added legacy supplies true
        SyntheticFacelessBeamableValue<ProxySettings> old = SyntheticFacelessBeamableValue.builder(ProxySettings.BEAM_INFO)
                .field(0, "type", ProxySettings.Type.BEAM_INFO.type, w -> w.writeBeamable(ProxySettings.Type.INDIVIDUAL))
                .field(0, "host", Types.nullable(Types.STRING), w -> w.writeBeamableParticle(Text.of("h")))
                .field(0, "userName", Types.nullable(Types.STRING), w -> w.writeBeamableParticle(null))
                .field(0, "password", Types.nullable(Password.BEAM_INFO.type), w -> w.writeBeamable(null))
                .build();
        // an enum constant under its old name
        SyntheticFacelessBeamableValue<ProxySettings> oldType = SyntheticFacelessBeamableValue.builder(BeamInfo.of(ProxySettings.class, 779, 2233))
                .field(0, "value", Types.STRING, w -> w.writeString("NoProxy"))
                .build();
        // UnsecureProxySettings (779-2234) converts to ProxySettings
        SyntheticFacelessBeamableValue<ProxySettings> unsecure = SyntheticFacelessBeamableValue.builder(BeamInfo.of(ProxySettings.class, 779, 2234))
                .field(0, "type", ProxySettings.Type.BEAM_INFO.type, w -> w.writeBeamable(ProxySettings.Type.INDIVIDUAL))
                .field(0, "host", Types.nullable(Types.STRING), w -> w.writeString("h"))
                .field(0, "userName", Types.nullable(Types.STRING), w -> w.writeString(null))
                .field(0, "password", Types.nullable(Types.STRING), w -> w.writeString("pw"))
                .build();
        // In every setting up to V9, each of the three imitated forms must read back as a current
        // value.
        for (TransporterSettings settings : TransporterSettings.ofAll(Version.V9)) {
            // The null user name and password stay null, while the missing flag becomes true.
            assertEquals(ProxySettings.of(ProxySettings.Type.INDIVIDUAL, Text.of("h"), null, null, true),
                    roundTrip(settings, old, ProxySettings.class), settings.toString());
            // The string "NoProxy" under the older id reads back as `ProxySettings.Type.NO_PROXY`.
            assertEquals(ProxySettings.Type.NO_PROXY, roundTrip(settings, oldType, ProxySettings.Type.class));
            // The plain string password becomes a `Password`, and the missing flag again becomes
            // true.
            assertEquals(ProxySettings.of(ProxySettings.Type.INDIVIDUAL, Text.of("h"), null, Password.of("pw".toCharArray()), true),
                    roundTrip(settings, unsecure, ProxySettings.class), settings.toString());
        }
    }

    @Test
    void materializerLegacySuppliesAMissingField() throws IOException
    {
        // Writes a `Uuid` with only `mostSignificantBits`, leaving out `leastSignificantBits`.
        SyntheticFacelessBeamableValue<Uuid> half = SyntheticFacelessBeamableValue.builder(Uuid.BEAM_INFO)
                .field(0, "mostSignificantBits", Types.LONG, w -> w.writeLong(0x1234))
                .build();
        for (TransporterSettings settings : TransporterSettings.ofAll(Version.V9)) {
            if (settings.version == Version.V9 && settings.encoding == Encoding.BINARY) { // V9 binary beams no field names
                continue;
            }
            byte[] bytes = Scotty.beam(settings, half);
            // Without a legacy, the missing field makes materializing fail with an `IOException`.
            assertThrows(IOException.class, () -> Scotty.materialize(bytes, Uuid.class));
            // the legacy reads the field beamed before the missing one
            SafeMaterializer materializer = Scotty.newMaterializer(RamTunnels.wrap(bytes))
                    .legacy(new Legacy().field(Uuid.class, "leastSignificantBits", access -> (Long) access.get("mostSignificantBits") * 2));
            // 0x1234 times 2 gives 0x2468 for the low bits, while 0x1234 stays in the high bits.
            assertEquals("00000000-0000-1234-0000-000000002468", materializer.materializeObjectGraph(Uuid.class).toString(), settings.toString());
        }
    }

    @Test
    void unknownFieldsAndClassesOfNewerTunnelsAreSkipped() throws IOException
    {
        // An object under a beam id that no agent manages, carrying an `IIntList` field.
        SyntheticFacelessBeamableValue<Uuid> unknown = SyntheticFacelessBeamableValue.builder(BeamInfo.of(Uuid.class, 779, 99999))
                .field(0, "list", IIntList.BEAM_INFO.type, w -> w.writeBeamable(IIntList.of(4)))
                .build();
        // A `Uuid` with an unknown field written between its two real ones.
        SyntheticFacelessBeamableValue<Uuid> newer = SyntheticFacelessBeamableValue.builder(Uuid.BEAM_INFO)
                .field(0, "mostSignificantBits", Types.LONG, w -> w.writeLong(1))
                .field(0, "extra", Types.ANY, w -> w.writeBeamable(unknown))
                .field(0, "leastSignificantBits", Types.LONG, w -> w.writeLong(2))
                .build();
        for (TransporterSettings settings : TransporterSettings.ofAll(Version.V9)) {
            if (settings.version != Version.V9 || settings.encoding != Encoding.BINARY) { // V9 binary beams no field names
                // The unknown field and the unknown object inside it are skipped, and the two
                // known fields give ...-0001-...-0002.
                assertEquals("00000000-0000-0001-0000-000000000002", roundTrip(settings, newer, Uuid.class).toString());
            }
        }
    }

    @Test
    void syntheticObjectWritesTheTunnelOfItsClass() throws IOException
    {
        // Writes `TextBlock`'s "lines" field by hand as a list of `Text` particles, through a
        // synthetic object here and a synthetic value below.
        SyntheticBeamableObject<TextBlock> synthetic = SyntheticBeamableObject.builder(TextBlock.BEAM_INFO)
                .field(0, "lines", Types.generified(IList.BEAM_INFO.type, Text.BEAM_INFO.type),
                        w -> w.writeBeamable(IList.of(Text.of("x")), (GenericWriter<Text>) ValueWriter::writeBeamableParticle))
                .build();
        SyntheticBeamableValue<TextBlock> syntheticValue = SyntheticBeamableValue.builder(TextBlock.BEAM_INFO)
                .field(0, "lines", Types.generified(IList.BEAM_INFO.type, Text.BEAM_INFO.type),
                        w -> w.writeBeamable(IList.of(Text.of("y")), (GenericWriter<Text>) ValueWriter::writeBeamableParticle))
                .build();
        for (TransporterSettings settings : TransporterSettings.ofAll(Version.V9)) {
            // Both synthetic forms must materialize as real `TextBlock`s in every setting.
            assertEquals(TextBlock.of("x"), roundTrip(settings, synthetic, TextBlock.class));
            assertEquals(TextBlock.of("y"), roundTrip(settings, syntheticValue, TextBlock.class));
        }
    }
}
