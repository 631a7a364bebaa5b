/*
 * Writes PNG files into a JUnit temp directory and runs them through MapImportPipeline with a
 * picker that returns that file, then checks the status, user message and validation result. A
 * successful import is turned into a World through GameSessionConfig.customMap and
 * PngMapWorldGenerator, compared tile by tile with the image, and populated with villages. The
 * helpers picture, fill and write build the images, while importVia and assertRefused wrap the
 * pipeline.
 */
package com.evlelor.godsim.mapimport;

import com.evlelor.godsim.config.ClientSettings;
import com.evlelor.godsim.entities.ContentBootstrap;
import com.evlelor.godsim.entities.VillageEntity;
import com.evlelor.godsim.entity.EntityManager;
import com.evlelor.godsim.mode.GameSessionConfig;
import com.evlelor.godsim.tiles.TileType;
import com.evlelor.godsim.world.World;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Random;

import javax.imageio.ImageIO;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The custom-map path as PngMapImportScreen and MainGameScreen join it: picker, loader, validator, world. */
class PngMapImportTest {
    /**
     * The expected-tile switch maps WATER, FOREST and MOUNTAIN to their tile types and every other
     * colour, UNKNOWN included, to grass.
     */
    private static final int GRASS = 0x4CAF50;
    private static final int WATER = 0x2F6DFF;
    private static final int FOREST = 0x1E7A3A;
    private static final int MOUNTAIN = 0x7A7A7A;
    private static final int UNKNOWN = 0xFF00FF;

    @TempDir
    Path dir;

    @Test
    void pickedPngBecomesAWorldOfItsSizeWithTheLegendsTiles() throws IOException {
        // 40x32 grass with an 8-wide water strip on the left, forest and mountain blocks, and one
        // stray pixel at 12,16.
        BufferedImage image = picture(40, 32, GRASS);
        fill(image, 0, 0, 8, 32, WATER);
        fill(image, 20, 2, 8, 8, FOREST);
        fill(image, 30, 24, 8, 8, MOUNTAIN);
        image.setRGB(12, 16, UNKNOWN);
        Path file = write(image, "insel.png");

        MapImportPipeline.Result result = importVia(file);

        assertEquals(MapImportPipeline.Status.SUCCESS, result.status());
        assertEquals("PNG-Karte erfolgreich importiert", result.userMessage());
        // Exactly one warning, for the single unknown pixel.
        assertEquals(1, result.validationResult().warnings().size(), "a stray unknown pixel is reported");
        World world = new PngMapWorldGenerator().generate(GameSessionConfig.customMap(result.validationResult().mapDefinition()).importedMap());
        assertEquals(40, world.width());
        assertEquals(32, world.height());
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 40; x++) {
                // The mask drops the top byte that getRGB returns, so the value can match the
                // 24-bit constants.
                TileType expected = switch (image.getRGB(x, y) & 0xFFFFFF) {
                    case WATER -> TileType.WATER;
                    case FOREST -> TileType.FOREST;
                    case MOUNTAIN -> TileType.MOUNTAIN;
                    default -> TileType.GRASS;
                };
                // picture rows run top-down, world rows bottom-up
                assertEquals(expected, world.cell(x, 31 - y).tileType(), "pixel " + x + "," + y);
            }
        }

        EntityManager entities = new EntityManager();
        // A fixed seed; each village's float position is cut to a tile before the walkable check.
        ContentBootstrap.spawnInitialEntities(world, entities, new Random(122734512L), new ClientSettings());
        assertFalse(entities.byType(VillageEntity.class).isEmpty());
        for (VillageEntity village : entities.byType(VillageEntity.class)) {
            assertTrue(world.isWalkable((int) village.x(), (int) village.y()), village.name() + " stands on land");
        }
    }

    @Test
    void filesOutsideTheRulesAreRefusedWithTheValidatorsMessage() throws IOException {
        BufferedImage foreign = picture(40, 32, GRASS);
        // A 20x32 block gives 640 unknown pixels, the number the message must show.
        fill(foreign, 0, 0, 20, 32, UNKNOWN);
        assertRefused(write(foreign, "fremd.png"), "Zu viele unbekannte Farben in der PNG (640). Bitte Farben an die Legende anpassen.");
        // Plain text under a .png name must fail as an invalid PNG.
        assertRefused(Files.writeString(dir.resolve("text.png"), "kein Bild, nur ein Text in einer PNG-Datei"),
                "Datei ist keine gueltige PNG-Datei");
        // Valid PNG data under a .bmp name must be refused for its extension.
        assertRefused(write(picture(40, 32, GRASS), "karte.bmp"), "Nur PNG-Dateien werden unterstuetzt");
        // A width of 600 is over the limit named in the message.
        assertRefused(write(picture(600, 40, GRASS), "breit.png"), "PNG-Karte ist zu gross. Maximum: 512x512");

        // A picker that returns nothing gives CANCELLED with no validation result at all.
        MapImportPipeline.Result cancelled = new MapImportPipeline(Optional::empty, new PngMapLoader()).selectAndImport();
        assertEquals(MapImportPipeline.Status.CANCELLED, cancelled.status());
        assertNull(cancelled.validationResult());
    }

    private void assertRefused(Path file, String message) {
        MapImportPipeline.Result result = importVia(file);
        assertEquals(MapImportPipeline.Status.FAILURE, result.status(), file.getFileName().toString());
        assertEquals(message, result.userMessage());
        // A refusal still carries a validation result, but without a map definition.
        assertNull(result.validationResult().mapDefinition());
    }

    private MapImportPipeline.Result importVia(Path file) {
        return new MapImportPipeline(() -> Optional.of(file), new PngMapLoader()).selectAndImport();
    }

    private static BufferedImage picture(int width, int height, int rgb) {
        // TYPE_INT_RGB has no alpha channel.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        fill(image, 0, 0, width, height, rgb);
        return image;
    }

    private static void fill(BufferedImage image, int x0, int y0, int width, int height, int rgb) {
        // Covers x0 up to but not including x0 + width, and the same for rows; the area must lie
        // inside the image, or setRGB throws.
        for (int y = y0; y < y0 + height; y++) {
            for (int x = x0; x < x0 + width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
    }

    private Path write(BufferedImage image, String name) throws IOException {
        Path file = dir.resolve(name);
        // ImageIO writes PNG data whatever the file name says, which is how "karte.bmp" holds a
        // PNG.
        ImageIO.write(image, "png", file.toFile());
        return file;
    }
}
