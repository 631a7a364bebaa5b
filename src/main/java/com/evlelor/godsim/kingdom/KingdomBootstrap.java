/*
 * Groups living villages by faction and turns each group into a kingdom registered with the
 * kingdom manager. Each kingdom gets a sequential id, a random name, colour, culture profile and
 * leader profile, and a capital picked by population and power. Every village in the group is then
 * told its kingdom, and the manager records its membership. All randomness comes from the supplied
 * Random.
 */
package com.evlelor.godsim.kingdom;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.evlelor.godsim.entities.VillageEntity;
import com.evlelor.godsim.simulation.GameMessageLog;

import java.util.Random;

public final class KingdomBootstrap {
    private KingdomBootstrap() {
    }

    public static void initialize(Array<VillageEntity> villages,
                                  KingdomManager kingdomManager,
                                  Random random,
                                  GameMessageLog messageLog) {
        ObjectMap<String, Array<VillageEntity>> villagesByFaction = new ObjectMap<>();

        for (int i = 0; i < villages.size; i++) {
            VillageEntity village = villages.get(i);
            // Dead villages join no kingdom.
            if (!village.alive()) {
                continue;
            }
            String faction = village.getFaction();
            Array<VillageEntity> list = villagesByFaction.get(faction);
            if (list == null) {
                list = new Array<>();
                villagesByFaction.put(faction, list);
            }
            list.add(village);
        }

        // Ids follow the ObjectMap iteration order rather than the order of the villages, so which
        // faction gets "kingdom-1" depends on hashing.
        int index = 1;
        for (ObjectMap.Entry<String, Array<VillageEntity>> entry : villagesByFaction.entries()) {
            String faction = entry.key;
            Array<VillageEntity> factionVillages = entry.value;
            if (factionVillages.size == 0) {
                continue;
            }

            String kingdomId = "kingdom-" + index;
            String kingdomName = createKingdomName(faction, random);
            String culture = faction + "-Kultur";
            Color color = kingdomColor(faction, random);
            Kingdom kingdom = new Kingdom(
                kingdomId,
                kingdomName,
                culture,
                color,
                kingdomName.substring(0, 1).toUpperCase()
            );
            kingdom.setCultureProfile(createCultureProfile(culture, random));
            kingdom.setLeaderProfile(createLeaderProfile(kingdomName, random));
            kingdomManager.registerKingdom(kingdom);

            VillageEntity capital = chooseCapital(factionVillages);
            if (capital != null) {
                kingdom.setCapitalVillageId(capital.id());
            }

            for (int i = 0; i < factionVillages.size; i++) {
                VillageEntity village = factionVillages.get(i);
                // Ids are compared, so only the chosen village receives the capital flag.
                boolean isCapital = capital != null && village.id().equals(capital.id());
                village.assignKingdom(kingdom.id(), kingdom.name(), kingdom.culture(), isCapital);
                kingdomManager.assignVillageToKingdom(village.id(), kingdom.id());
            }

            messageLog.add("Reich gegruendet: " + kingdom.name() + " (" + factionVillages.size + " Siedlungen)", 240);
            index++;
        }
    }

    private static VillageEntity chooseCapital(Array<VillageEntity> villages) {
        VillageEntity best = null;
        int bestScore = Integer.MIN_VALUE;
        for (int i = 0; i < villages.size; i++) {
            VillageEntity village = villages.get(i);
            // Population counts triple: 40 people, military 10 and defense 5 give 135. The strict
            // comparison keeps the earliest village on ties.
            int score = village.getPopulation() * 3 + village.militaryPower() + village.defensePower();
            if (score > bestScore) {
                bestScore = score;
                best = village;
            }
        }
        return best;
    }

    private static String createKingdomName(String faction, Random random) {
        String[] realmWords = new String[]{"Reich", "Konfoederation", "Koenigreich", "Bund", "Dominion", "Liga"};
        String realmWord = realmWords[random.nextInt(realmWords.length)];
        // "Nordbund" becomes, for example, "Nordbund Liga", while "Ostmark" becomes, for example,
        // "Reich Ostmark".
        if (faction.endsWith("bund") || faction.endsWith("pakt")) {
            return faction + " " + realmWord;
        }
        return realmWord + " " + faction;
    }

    private static Color kingdomColor(String faction, Random random) {
        // XOR with a random int varies the colour between runs even for the same faction. Each of
        // the low three bytes maps to one channel: red 0.28 to 0.84, green 0.25 to 0.83, blue 0.24
        // to 0.82, so clamp01 never changes them.
        int hash = faction.hashCode() ^ random.nextInt();
        float r = 0.28f + ((hash) & 0xFF) / 255f * 0.56f;
        float g = 0.25f + ((hash >> 8) & 0xFF) / 255f * 0.58f;
        float b = 0.24f + ((hash >> 16) & 0xFF) / 255f * 0.58f;
        return new Color(clamp01(r), clamp01(g), clamp01(b), 1f);
    }

    public static CultureProfile createCultureProfile(String cultureName, Random random) {
        // Ranges, with upper bounds excluded: martial 0.30 to 0.90, faith 0.25 to 0.95, growth
        // 0.35 to 0.85, craftsmanship 0.28 to 0.93.
        float martial = 0.30f + random.nextFloat() * 0.60f;
        float faith = 0.25f + random.nextFloat() * 0.70f;
        float growth = 0.35f + random.nextFloat() * 0.50f;
        float craftsmanship = 0.28f + random.nextFloat() * 0.65f;
        return new CultureProfile(cultureName, martial, faith, growth, craftsmanship);
    }

    public static LeaderProfile createLeaderProfile(String kingdomName, Random random) {
        String[] titles = new String[]{"Koenig", "Koenigin", "Erzkanzler", "Hochfuerst", "Matriarchin", "Protektor"};
        String[] traits = new String[]{"Pragmatisch", "Fanatisch", "Expansionistisch", "Friedliebend", "Listig", "Standhaft"};
        String[] names = new String[]{"Aren", "Belis", "Caelia", "Doran", "Elira", "Faelor", "Garin", "Helia", "Ivor", "Kaela"};
        String title = titles[random.nextInt(titles.length)];
        String trait = traits[random.nextInt(traits.length)];
        // The name combines a given name with the realm, for example "Doran von Bund Ostmark";
        // legitimacy falls in [44, 86).
        String name = names[random.nextInt(names.length)] + " von " + kingdomName;
        float legitimacy = 44f + random.nextFloat() * 42f;
        return new LeaderProfile(name, title, trait, legitimacy);
    }

    private static float clamp01(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
