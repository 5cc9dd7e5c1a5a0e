/*
 * Tests the /cursedfate SetTechnique command and what the technique then changes on the client
 * side. That covers the six ability slot names, the ability menu text for ability numbers 113 to
 * 118, and the cursedfate texture ids that must resolve to cursedfateryu images.
 */
package net.veltetec.cursedfateryu;

import static net.veltetec.cursedfateryu.GameSession.vars;
import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** SetTechnique, the ability descriptions and the ability textures. */
class TechniqueTest {
    static GameSession s;

    @BeforeAll
    static void start() {
        s = new GameSession(null);
    }

    @Test
    void setTechniqueGivesTheNamedPlayerTheTechniqueAndTheSixSlotNames() {
        s.run("set Technique Other");
        // An unknown player name fails and leaves the technique as it was.
        assertTrue(s.run("/cursedfate SetTechnique CursedEnergyDischarge Nobody").contains("No entity was found"));
        assertEquals("Other", vars(s.player()).Technique);

        s.run("/cursedfate SetTechnique CursedEnergyDischarge Dev");
        assertEquals("CursedEnergyDischarge", vars(s.player()).Technique);
        // The technique must reach the client player as well.
        assertEquals("CursedEnergyDischarge", vars(s.client()).Technique);
        String[] names = {"Granite Blast", "This is what dessert is like", "Are you my dessert?", "Quit your whining!",
                "Every last drop", "Domain Expansion: Sweet paradise"};
        // Slots run from 1 to 6, hence names[slot - 1]. Each name is wrapped in the §b and §r
        // formatting codes.
        for (int slot = 1; slot <= 6; slot++)
            assertEquals("§b" + names[slot - 1] + "§r", vars(s.client()).getAbilityName(slot));
    }

    @Test
    void abilityMenuShowsTheRyuTextOnlyForInnateAbilities113To118() {
        s.run("/cursedfate SetTechnique CursedEnergyDischarge Dev", "set Menu Innate", "set AbilityToBind 113");
        assertEquals("§bGranite Blast§r: Shoot a cursed energy blast.\n", s.run("menu 1"));
        // A menu line outside the ability's text prints only a newline.
        assertEquals("\n", s.run("menu 9"));
        s.run("set AbilityToBind 118");
        assertEquals("make your enemies explode.\n", s.run("menu 2"));

        // 112 lies outside 113 to 118, so its output is the one without the Ryu text. With Menu
        // Other, or with another technique, 113 must print that same output with only the number
        // changed.
        s.run("set AbilityToBind 112");
        String own = s.run("menu 1");
        s.run("set AbilityToBind 113", "set Menu Other");
        assertEquals(own.replace("112", "113"), s.run("menu 1"));
        s.run("set Menu Innate", "set Technique Other");
        assertEquals(own.replace("112", "113"), s.run("menu 1"));
    }

    @Test
    void abilityTexturesLoadTheAddonImagesOnceTheTechniqueIsSet() {
        // One tick after setting the technique gives the texture swap a chance to run.
        s.run("/cursedfate SetTechnique CursedEnergyDischarge Dev", "tick 1");
        var textures = Minecraft.m_91087_().m_91097_();
        var abilities = textures.getTexture(new ResourceLocation("cursedfate", "textures/screens/abilities.png"));
        // The cursedfate id is asked for, but it must resolve to the cursedfateryu image, and that
        // image must be loaded.
        assertEquals(new ResourceLocation("cursedfateryu", "textures/screens/abilitiesryu.png"), abilities.location());
        assertTrue(abilities.loaded());
        assertEquals(new ResourceLocation("cursedfateryu", "textures/screens/ryutechicon.png"),
                textures.getTexture(new ResourceLocation("cursedfate", "textures/screens/customtechicon.png")).location());
    }
}
